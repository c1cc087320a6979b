/*
 * Checks that a config's resource_type and render_type select the resource model class, whether it
 * is read through SpinConfiguration, PanoConfiguration or VRResource.load. It also checks that
 * malformed, incomplete or unknown configs give null.
 */
package com.baidu.vr.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.vr.phoenix.model.bean.PanoCubeListModel;
import com.baidu.vr.phoenix.model.bean.PanoCubeModel;
import com.baidu.vr.phoenix.model.bean.PanoCubeMutiModel;
import com.baidu.vr.phoenix.model.bean.PanoSphereModel;
import com.baidu.vr.phoenix.model.bean.PanoVideoModel;
import com.baidu.vr.phoenix.model.bean.SpinMutiModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    /**
     * Builds the top-level object; resource is inserted raw, so callers must pass a JSON fragment.
     */
    private static String config(String resourceType, String renderType, String resource) {
        return "{\"resource_type\":\"" + resourceType + "\",\"render_type\":\"" + renderType
                + "\",\"resource\":" + resource + "}";
    }

    @Test
    public void parsesEachResourceType() {
        // Snake_case keys fill the spin model's getters, and the ${row}_${col} cover template
        // comes back unexpanded.
        SpinMutiModel spin = (SpinMutiModel) new SpinConfiguration(config("spin", "multi-tile",
                "{\"width\":4000,\"height\":3000,\"row_count\":2,\"col_count\":36,\"tile_size\":512,"
                        + "\"tile_path\":\"file:///s\",\"cover_image\":\"${row}_${col}.jpg\","
                        + "\"extension\":\"png\",\"min_level\":3}")).getVrResource().getResource();
        assertEquals(4000, spin.getWidth());
        assertEquals(3000, spin.getHeight());
        assertEquals(2, spin.getRowCount());
        assertEquals(36, spin.getColCount());
        assertEquals(512, spin.getTileSize());
        assertEquals("file:///s", spin.getTilePath());
        assertEquals("${row}_${col}.jpg", spin.getCoverImage());
        assertEquals("png", spin.getExtension());
        assertEquals(3, spin.getMinLevel());

        // The resource keeps both type strings alongside the parsed model.
        VRResource multi = new PanoConfiguration(config("pano", "cube-multi",
                "{\"url\":\"http://h/scene/\"}")).getVrResource();
        assertEquals("pano", multi.getResourceType());
        assertEquals("cube-multi", multi.getRenderType());
        assertEquals("http://h/scene/", ((PanoCubeMutiModel) multi.getResource()).getUrl());

        // cube-list keeps the image list and the order string exactly as given; nothing is
        // reordered at parse time.
        PanoCubeListModel list = (PanoCubeListModel) VRResource.load(config("pano", "cube-list",
                "{\"image\":[\"a\",\"b\",\"c\",\"d\",\"e\",\"f\"],\"order\":\"rludfb\"}")).getResource();
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f"), list.getImage());
        assertEquals("rludfb", list.getOrder());

        assertEquals("c.jpg", ((PanoCubeModel) VRResource.load(config("pano", "cube",
                "{\"image\":\"c.jpg\"}")).getResource()).getImage());
        assertEquals("s.jpg", ((PanoSphereModel) VRResource.load(config("pano", "sphere",
                "{\"image\":\"s.jpg\"}")).getResource()).getImage());

        // panovideo is accepted with render type "any" and no resource object, and its model still
        // carries a media player.
        VRResource video = VRResource.load("{\"resource_type\":\"panovideo\",\"render_type\":\"any\"}");
        assertTrue(video.getResource() instanceof PanoVideoModel);
        assertNotNull(((PanoVideoModel) video.getResource()).getMediaPlayer());
    }

    @Test
    public void rejectsMalformedMissingAndUnknown() {
        // Text that is not JSON.
        assertNull(VRResource.load("{not json"));
        // render_type is missing.
        assertNull(VRResource.load("{\"resource_type\":\"pano\"}"));
        // An empty resource_type.
        assertNull(VRResource.load("{\"resource_type\":\"\",\"render_type\":\"cube\"}"));
        // A spin resource with a render type it does not accept.
        assertNull(VRResource.load(config("spin", "cube", "{\"image\":\"c.jpg\"}")));
        // A pano resource with an unknown render type.
        assertNull(VRResource.load(config("pano", "cylinder", "{\"image\":\"c.jpg\"}")));
        // An unknown resource type.
        assertNull(VRResource.load(config("movie", "cube", "{}")));
        // A pano cube config with no resource object.
        assertNull(VRResource.load("{\"resource_type\":\"pano\",\"render_type\":\"cube\"}"));
        // A JSON array instead of an object.
        assertNull(new PanoConfiguration("[]").getVrResource());
        // A null config string.
        assertNull(new SpinConfiguration(null).getVrResource());
    }
}
