/*
 * Mirrors the remote configuration JSON as nested Gson beans: the config holds scenes, each scene
 * holds a gyro flag, an enter animation, auto-rotate settings and views, and each view holds a
 * camera rotation, an image source and hotspots that can name a target by id. Fields carry no
 * @SerializedName, so each JSON key must match its field name exactly, camelCase included; @Keep
 * keeps those names intact through shrinking.
 */
package com.baidu.vr.phoenix.model.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A remote VR scene: its scenes, each with views (a cube-list source, a camera and hotspots).
 */
@Keep
public class VRConfig {
    /**
     * Null rather than empty when the JSON has no "scenes" key, since Gson leaves absent fields at
     * their Java default.
     */
    private List<ScenesBean> scenes;

    public List<ScenesBean> getScenes() {
        return scenes;
    }

    @Keep
    public static class ScenesBean {
        private boolean gyro;
        private int enterAnimation;
        /**
         * Null when the scene has no "autoRotate" object, so readers must check it before reading
         * enable, delay or speed.
         */
        private AutoRotateBean autoRotate;
        private List<ViewsBeanX> views;

        public boolean isGyro() {
            return gyro;
        }

        public int getEnterAnimation() {
            return enterAnimation;
        }

        public AutoRotateBean getAutoRotate() {
            return autoRotate;
        }

        public List<ViewsBeanX> getViews() {
            return views;
        }

        @Keep
        public static class AutoRotateBean {
            private boolean enable;
            /**
             * Absent values read as 0 or false, so a scene without autoRotate keys is not
             * distinguishable from one with zeros.
             */
            private int delay;
            private float speed;

            public boolean isEnable() {
                return enable;
            }

            public int getDelay() {
                return delay;
            }

            public float getSpeed() {
                return speed;
            }
        }

        @Keep
        public static class ViewsBeanX {
            private String id;
            private String name;
            private float fov;
            /**
             * Read as a JSON array of numbers; the code here sets no length for it.
             */
            private List<Float> fovRange;
            private RotationBean rotation;
            private SourceBean source;
            private List<HotspotsBean> hotspots;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public float getFov() {
                return fov;
            }

            public List<Float> getFovRange() {
                return fovRange;
            }

            public RotationBean getRotation() {
                return rotation;
            }

            public SourceBean getSource() {
                return source;
            }

            public List<HotspotsBean> getHotspots() {
                return hotspots;
            }

            @Keep
            public static class RotationBean {
                private float x;
                private float y;
                private float z;

                public float getX() {
                    return x;
                }

                public float getY() {
                    return y;
                }

                public float getZ() {
                    return z;
                }
            }

            /**
             * Has the same type, order and image keys as PanoCubeListModel, where order names the
             * cube face of each entry in image.
             */
            @Keep
            public static class SourceBean {
                private String type;
                private String order;
                private List<String> image;

                public String getType() {
                    return type;
                }

                public String getOrder() {
                    return order;
                }

                public List<String> getImage() {
                    return image;
                }
            }

            @Keep
            public static class HotspotsBean {
                private String id;
                private String type;
                private String name;
                private String className;
                /**
                 * Reuses RotationBean, so a hotspot's position is read from the keys x, y and z.
                 */
                private RotationBean pos;
                private TargetBean target;

                public String getId() {
                    return id;
                }

                public String getType() {
                    return type;
                }

                public String getName() {
                    return name;
                }

                public String getClassName() {
                    return className;
                }

                public RotationBean getPos() {
                    return pos;
                }

                public TargetBean getTarget() {
                    return target;
                }

                /**
                 * Carries only an id; the code here leaves resolving it to a scene or view to its
                 * readers.
                 */
                @Keep
                public static class TargetBean {
                    private String id;

                    public String getId() {
                        return id;
                    }
                }
            }
        }
    }
}
