/*
 * Parses a JSON config string with Gson into a resource type, a render type and a typed
 * ResourceModel whose class is chosen from that pair of strings. load returns null rather than
 * throwing when the JSON is malformed, when a type field is missing or empty, or when no model
 * matches the pair. PanoConfiguration and SpinConfiguration store that result as is, so their
 * getVrResource can return null.
 */
package com.baidu.vr.phoenix;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.baidu.vr.phoenix.model.bean.PanoCubeListModel;
import com.baidu.vr.phoenix.model.bean.PanoCubeModel;
import com.baidu.vr.phoenix.model.bean.PanoCubeMutiModel;
import com.baidu.vr.phoenix.model.bean.PanoSphereModel;
import com.baidu.vr.phoenix.model.bean.PanoVideoModel;
import com.baidu.vr.phoenix.model.bean.ResourceModel;
import com.baidu.vr.phoenix.model.bean.SpinMutiModel;
import com.baidu.vr.phoenix.utils.BdvrLogger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * 资源信息相关
 *
 */
@Keep
public class VRResource {

    private static final String TAG = "Configuration";

    @SerializedName("resource_type")
    private String resourceType;

    @SerializedName("render_type")
    private String renderType;

    private ResourceModel resource;

    @Keep
    private VRResource(String resourceType, String renderType, ResourceModel resource) {
        this.resourceType = resourceType;
        this.renderType = renderType;
        this.resource = resource;
    }

    private VRResource() {
    }

    /**
     * 加载string to json
     * @param configString JSON config string
     */
    public static VRResource load(String configString) {

        Gson gson = new Gson();
        JsonObject jsonObject = null;

        String resourceType = null;
        String renderType = null;

        try {
            jsonObject = gson.fromJson(configString, JsonObject.class);

            // A missing key makes get return null, so getAsString throws and the catch returns
            // null; input that is not a JSON object ends there too.
            resourceType = jsonObject.get("resource_type").getAsString();

            renderType = jsonObject.get("render_type").getAsString();
        } catch (Exception e) {
            BdvrLogger.debug(TAG, "string to json wrong");
            e.printStackTrace();
            return null;
        }

        // Catches type fields that parsed but hold empty strings.
        if (TextUtils.isEmpty(renderType) || TextUtils.isEmpty(resourceType)) {
            return null;
        }

        ResourceModel resourceModel = null;

        // Only spin with multi-tile yields a model; any other spin render type leaves
        // resourceModel null, so load returns null.
        if ("spin".equals(resourceType)) {
            if ("multi-tile".equals(renderType)) {
                resourceModel =  gson.fromJson(jsonObject.get("resource"), SpinMutiModel.class);
            }

        } else if ("pano".equals(resourceType)) {
            // These are separate ifs over distinct values, so at most one matches; for example
            // render_type "cube" picks PanoCubeModel.
            if ("cube-multi".equals(renderType)) {
                resourceModel =  gson.fromJson(jsonObject.get("resource"), PanoCubeMutiModel.class);
            }
            if ("cube-list".equals(renderType)) {
                resourceModel =  gson.fromJson(jsonObject.get("resource"), PanoCubeListModel.class);
            }
            if ("sphere".equals(renderType)) {
                resourceModel =  gson.fromJson(jsonObject.get("resource"), PanoSphereModel.class);
            }
            if ("cube".equals(renderType)) {
                resourceModel =  gson.fromJson(jsonObject.get("resource"), PanoCubeModel.class);
            }
        } else if("panovideo".equals(resourceType)) {
            // panovideo ignores render_type and the resource object and builds an empty
            // PanoVideoModel, though render_type must still be non-empty to get here.
            resourceModel = new PanoVideoModel();
        }

        // Also reached when the resource key is absent, because Gson returns null for a null
        // element.
        if (resourceModel == null) {
            BdvrLogger.debug(TAG, "ResourceModel parse wrong");
            return null;
        }
        return new VRResource(resourceType, renderType, resourceModel);
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getRenderType() {
        return renderType;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public ResourceModel getResource() {
        return resource;
    }

    public void setResource(ResourceModel resource) {
        this.resource = resource;
    }

}
