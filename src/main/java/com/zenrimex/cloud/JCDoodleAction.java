/*
 * Holds one doodle action, which is either a paint stroke made of timed points or a placed
 * sticker, in an object that has getters but no setters. Callers gather values on the nested
 * Builder through chained setters that each return the same builder. build() then passes the
 * builder to the private constructor, which copies every field across. Only the action type must
 * be given up front. The point list starts empty and grows by one entry per addActionPoint call.
 */
package com.zenrimex.cloud;

import java.util.ArrayList;
import java.util.List;

public class JCDoodleAction {
    private String userId;
    private int actionType;
    private int pageId;
    private int paintColor;
    private float paintStrokeWidth;
    private List<List<String>> intervalPointList;
    private String stickerUnicode;
    private String stickerName;
    private float stickerX;
    private float stickerY;
    private float stickerWidth;
    private float stickerHeight;
    private int stickerRotate;
    private String userDefine;

    /**
     * Private, so the only way to create an action is Builder.build(), which passes the fully
     * populated builder.
     */
    private JCDoodleAction(Builder builder) {
        actionType = builder.actionType;
        userId = builder.userId;
        pageId = builder.pageId;
        paintColor = builder.paintColor;
        paintStrokeWidth = builder.paintStrokeWidth;
        // Copies the list reference, not its contents. Points added to the builder after build()
        // also appear in this action.
        intervalPointList = builder.intervalPointList;
        stickerUnicode = builder.stickerUnicode;
        stickerName = builder.stickerName;
        stickerX = builder.stickerX;
        stickerY = builder.stickerY;
        stickerWidth = builder.stickerWidth;
        stickerHeight = builder.stickerHeight;
        stickerRotate = builder.stickerRotate;
        userDefine = builder.userDefine;
    }

    public String getUserId() {
        return userId;
    }

    public int getActionType() {
        return actionType;
    }

    public int getPageId() {
        return pageId;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public float getPaintStrokeWidth() {
        return paintStrokeWidth;
    }

    /**
     * Returns the live list, so changes made through it reach this action and its builder. Each
     * inner list holds three strings in the order interval, x, y.
     */
    public List<List<String>> getIntervalPointList() {
        return intervalPointList;
    }

    public String getStickerUnicode() {
        return stickerUnicode;
    }

    public String getStickerName() {
        return stickerName;
    }

    public float getStickerX() {
        return stickerX;
    }

    public float getStickerY() {
        return stickerY;
    }

    public float getStickerWidth() {
        return stickerWidth;
    }

    public float getStickerHeight() {
        return stickerHeight;
    }

    public int getStickerRotate() {
        return stickerRotate;
    }

    public String getUserDefine() {
        return userDefine;
    }

    public static final class Builder {
        private String userId;
        private int actionType;
        /**
         * The explicit zero defaults match Java's own defaults. Sticker floats and the rotation
         * also start at zero, and the strings and userId start null until set.
         */
        private int pageId = 0;
        private int paintColor = 0;
        private float paintStrokeWidth = 0;
        private List<List<String>> intervalPointList;
        private String stickerUnicode;
        private String stickerName;
        private float stickerX;
        private float stickerY;
        private float stickerWidth;
        private float stickerHeight;
        private int stickerRotate;
        private String userDefine;

        /**
         * The point list is created here so addActionPoint never meets a null list. An action
         * built without any points carries an empty list.
         */
        public Builder(int type) {
            this.actionType = type;
            this.intervalPointList = new ArrayList<>();
        }

        public Builder userId(String value) {
            this.userId = value;
            return this;
        }

        public Builder pageId(int value) {
            this.pageId = value;
            return this;
        }

        public Builder paintColor(int value) {
            this.paintColor = value;
            return this;
        }

        public Builder paintStrokeWidth(float value) {
            this.paintStrokeWidth = value;
            return this;
        }

        /**
         * Converts each number with String.valueOf. For example, addActionPoint(16, 1.5f, 2.0f)
         * appends the entry ["16", "1.5", "2.0"].
         */
        public Builder addActionPoint(int interval, float x, float y) {
            List<String> actionPoint = new ArrayList<>();
            actionPoint.add(String.valueOf(interval));
            actionPoint.add(String.valueOf(x));
            actionPoint.add(String.valueOf(y));
            this.intervalPointList.add(actionPoint);
            return this;
        }

        /**
         * Package-private overload that stores the given strings unchanged, with no check that
         * they parse as numbers. The entry layout is the same three-item interval, x, y list as
         * the public overload.
         */
        Builder addActionPoint(String interval, String x, String y) {
            List<String> actionPoint = new ArrayList<>();
            actionPoint.add(interval);
            actionPoint.add(x);
            actionPoint.add(y);
            this.intervalPointList.add(actionPoint);
            return this;
        }

        public Builder stickerUnicode(String value) {
            this.stickerUnicode = value;
            return this;
        }

        public Builder stickerName(String value) {
            this.stickerName = value;
            return this;
        }

        public Builder stickerX(float value) {
            this.stickerX = value;
            return this;
        }

        public Builder stickerY(float value) {
            this.stickerY = value;
            return this;
        }

        public Builder stickerWidth(float value) {
            this.stickerWidth = value;
            return this;
        }

        public Builder stickerHeight(float value) {
            this.stickerHeight = value;
            return this;
        }

        public Builder stickerRotate(int value) {
            this.stickerRotate = value;
            return this;
        }

        public Builder userDefine(String value) {
            this.userDefine = value;
            return this;
        }

        /**
         * Can be called more than once, and every action built this way shares the one point list
         * held by this builder.
         */
        public JCDoodleAction build() {
            return new JCDoodleAction(this);
        }
    }
}
