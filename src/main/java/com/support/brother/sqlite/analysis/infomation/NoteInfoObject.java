/*
 * Holds one note's file id and page, position, size, parent, action bar and bitmap dimensions,
 * margins, text, text size, background colour and update time. Instances come either from the
 * no-arg constructor plus setters or from the nested Builder, whose build() passes all 18 values
 * to the private constructor. getNoteInfoObjectKeyList and getNoteInfoObjectList return parallel
 * 18-entry lists, so the key at index i names the value at index i. Notes sort by updateTime
 * through compareTo, and because the class is Serializable its fields, including the two cached
 * lists, are part of its serialized form.
 */
package com.support.brother.sqlite.analysis.infomation;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.NonNull;

public class NoteInfoObject implements Serializable, Comparable<NoteInfoObject> {
    /**
     * String keys declared in the same order as the values getNoteInfoObjectList emits;
     * getNoteInfoObjectKeyList returns them in this order.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_FILE_ID = "file_id";
    public static final String KEY_PAGE = "page";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_X = "x";
    public static final String KEY_Y = "y";
    public static final String KEY_PARENT_WIDTH = "parent_width";
    public static final String KEY_PARENT_HEIGHT = "parent_height";
    public static final String KEY_ACTIONBAR_HEIGHT = "actionbar_height";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_TEXT_SIZE = "text_size";
    public static final String KEY_BACKGROUND_COLOR = "background_color";
    public static final String KEY_UPDATE_TIME = "updateTime";
    public static final String KEY_MARGIN_HORIZONTAL = "marginHorizontal";
    public static final String KEY_MARGIN_VERTICAL = "marginVertical";
    public static final String KEY_BITMAP_WIDTH = "bitmapWidth";
    public static final String KEY_BITMAP_HEIGHT = "bitmapHeight";
    /**
     * Small codes 1 to 4; the outer class uses COLOR_YELLOW as its default, while the Builder
     * defaults to android.graphics.Color.YELLOW, a full ARGB colour int, so the two creation paths
     * start from different kinds of value.
     */
    public static final int COLOR_YELLOW = 1;
    public static final int COLOR_GREEN = 2;
    public static final int COLOR_BLUE = 3;
    public static final int COLOR_PURPLE = 4;
    /**
     * Public, static and not final, so any code can change the minimum width applied by all later
     * setWidth calls on every instance and Builder.
     */
    public static int DEFAULT_WIDTH = 300;
    private int id = 0;
    private String file_id = "";
    private int page = 0;
    /**
     * Starts at 0, below DEFAULT_WIDTH; only setWidth applies the minimum, so an object never
     * given a width keeps 0.
     */
    private float width = 0;
    private float height = 0;
    private float x = 0;
    private float y = 0;
    private float parentWidth = 0;
    private float parentHeight = 0;
    private int actionBarHeight = 0;
    private String noteContent = "";
    /**
     * Matches the Builder's default of 24, so both creation paths agree on text size.
     */
    private int noteTextSize = 24;
    private int backgroundColor = COLOR_YELLOW;
    private long updateTime = 0;
    private int marginHorizontal = 0;
    private int marginVertical = 0;
    private float bitmapWidth = 0;
    private float bitmapHeight = 0;

    /**
     * Replaced with a new list on every call to its getter; the field only holds the most recent
     * result.
     */
    private ArrayList<String> noteInfoObjectKeyList;
    private ArrayList<Object> noteInfoObjectList;

    /**
     * Leaves every field at its declared default, e.g. width 0 and backgroundColor COLOR_YELLOW
     * (1).
     */
    public NoteInfoObject() {
    }

    /**
     * Copies the arguments as given, with no width clamping; the Builder has already clamped width
     * if its setWidth was called. The parameter order must match the call in Builder.build
     * exactly, because neighbouring float and int parameters would silently accept swapped
     * arguments.
     */
    private NoteInfoObject(int id, String file_id, int page, float width, float height, float x, float y, float parentWidth, float parentHeight,
                           int actionBarHeight, String noteContent, int noteTextSize, int backgroundColor,
                           long updateTime, int marginHorizontal, int marginVertical, float bitmapWidth, float bitmapHeight) {
        this.id = id;
        this.file_id = file_id;
        this.page = page;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.actionBarHeight = actionBarHeight;
        this.noteContent = noteContent;
        this.noteTextSize = noteTextSize;
        this.backgroundColor = backgroundColor;
        this.updateTime = updateTime;
        this.marginHorizontal = marginHorizontal;
        this.marginVertical = marginVertical;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    /**
     * Enforces a minimum of DEFAULT_WIDTH: with the default 300, setWidth(120) stores 300 and
     * setWidth(450) stores 450, and exactly 300 takes the else branch unchanged.
     */
    public void setWidth(float width) {
        if (width < DEFAULT_WIDTH) {
            this.width = DEFAULT_WIDTH;
        } else {
            this.width = width;
        }
    }

    public float getWidth() {
        return width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public void setParentWidth(float parentWidth) {
        this.parentWidth = parentWidth;
    }

    public float getParentWidth() {
        return parentWidth;
    }

    public void setParentHeight(float parentHeight) {
        this.parentHeight = parentHeight;
    }

    public float getParentHeight() {
        return parentHeight;
    }

    public void setActionBarHeight(int actionBarHeight) {
        this.actionBarHeight = actionBarHeight;
    }

    public int getActionBarHeight() {
        return actionBarHeight;
    }

    public void setNoteContent(@NonNull String noteContent) {
        this.noteContent = noteContent;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteTextSize(int noteTextSize) {
        this.noteTextSize = noteTextSize;
    }

    public int getNoteTextSize() {
        return noteTextSize;
    }

    /**
     * Accepts any int without a range check, so both the 1 to 4 codes and ARGB colour ints are
     * stored unchanged.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setMarginHorizontal(int marginHorizontal) {
        this.marginHorizontal = marginHorizontal;
    }

    public int getMarginHorizontal() {
        return marginHorizontal;
    }

    public void setMarginVertical(int marginVertical) {
        this.marginVertical = marginVertical;
    }

    public int getMarginVertical() {
        return marginVertical;
    }

    public void setBitmapWidth(float bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public float getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapHeight(float bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public float getBitmapHeight() {
        return bitmapHeight;
    }

    /**
     * Creates a new list on every call, so a returned list is not touched by later calls. Its 18
     * keys follow the order of getNoteInfoObjectList, and a new field must be appended to both
     * methods at the same index.
     */
    public ArrayList<String> getNoteInfoObjectKeyList() {
        noteInfoObjectKeyList = new ArrayList<String>();
        noteInfoObjectKeyList.add(KEY_ID);
        noteInfoObjectKeyList.add(KEY_FILE_ID);
        noteInfoObjectKeyList.add(KEY_PAGE);
        noteInfoObjectKeyList.add(KEY_WIDTH);
        noteInfoObjectKeyList.add(KEY_HEIGHT);
        noteInfoObjectKeyList.add(KEY_X);
        noteInfoObjectKeyList.add(KEY_Y);
        noteInfoObjectKeyList.add(KEY_PARENT_WIDTH);
        noteInfoObjectKeyList.add(KEY_PARENT_HEIGHT);
        noteInfoObjectKeyList.add(KEY_ACTIONBAR_HEIGHT);
        noteInfoObjectKeyList.add(KEY_CONTENT);
        noteInfoObjectKeyList.add(KEY_TEXT_SIZE);
        noteInfoObjectKeyList.add(KEY_BACKGROUND_COLOR);
        noteInfoObjectKeyList.add(KEY_UPDATE_TIME);
        noteInfoObjectKeyList.add(KEY_MARGIN_HORIZONTAL);
        noteInfoObjectKeyList.add(KEY_MARGIN_VERTICAL);
        noteInfoObjectKeyList.add(KEY_BITMAP_WIDTH);
        noteInfoObjectKeyList.add(KEY_BITMAP_HEIGHT);
        return noteInfoObjectKeyList;
    }

    /**
     * Returns boxed values (Integer, String, Float, Long) in key order; e.g. a note with id 7 on
     * page 2 yields [7, file_id, 2, width, ...], while one with id 0 starts with null.
     */
    public ArrayList<Object> getNoteInfoObjectList() {
        noteInfoObjectList = new ArrayList<Object>();
        // an unset id (0) goes in as null
        if (id == 0) {
            noteInfoObjectList.add(null);
        } else {
            noteInfoObjectList.add(id);
        }
        noteInfoObjectList.add(file_id);
        noteInfoObjectList.add(page);
        noteInfoObjectList.add(width);
        noteInfoObjectList.add(height);
        noteInfoObjectList.add(x);
        noteInfoObjectList.add(y);
        noteInfoObjectList.add(parentWidth);
        noteInfoObjectList.add(parentHeight);
        noteInfoObjectList.add(actionBarHeight);
        noteInfoObjectList.add(noteContent);
        noteInfoObjectList.add(noteTextSize);
        noteInfoObjectList.add(backgroundColor);
        // Index 13 holds updateTime boxed as Long, matching KEY_UPDATE_TIME at index 13 of the key
        // list.
        noteInfoObjectList.add(updateTime);
        noteInfoObjectList.add(marginHorizontal);
        noteInfoObjectList.add(marginVertical);
        noteInfoObjectList.add(bitmapWidth);
        noteInfoObjectList.add(bitmapHeight);
        return noteInfoObjectList;
    }

    /**
     * Orders notes by updateTime ascending, e.g. 1000 sorts before 2000; Long.compare avoids the
     * overflow that subtracting and casting to int could hit. Equal times compare as 0 whatever
     * the other fields are, and a null argument throws NullPointerException.
     */
    @Override
    public int compareTo(NoteInfoObject another) {
        return Long.compare(getUpdateTime(), another.getUpdateTime());
    }

    /**
     * Fluent builder: every setter returns this so calls chain, and each build() call creates a
     * new NoteInfoObject from the current values, so one Builder can produce several notes.
     */
    public static class Builder {
        private int id = 0;
        /**
         * Named fileId here, but build() passes it into the outer file_id field.
         */
        private String fileId = "";
        private int page = 0;
        private float width = 0;
        private float height = 0;
        private float x = 0;
        private float y = 0;
        private float parentWidth = 0;
        private float parentHeight = 0;
        private int actionBarHeight = 0;
        private String noteContent = "";
        private int noteTextSize = 24;
        /**
         * Not COLOR_YELLOW: a built note that never calls setBackgroundColor carries this ARGB
         * int, unlike the 1 held by a note made with the no-arg constructor.
         */
        private int backgroundColor = Color.YELLOW;
        private long updateTime = 0;
        private int marginHorizontal = 0;
        private int marginVertical = 0;
        private float bitmapWidth = 0;
        private float bitmapHeight = 0;

        public int getId() {
            return id;
        }

        public String getFileId() {
            return fileId;
        }

        public int getPage() {
            return page;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getParentWidth() {
            return parentWidth;
        }

        public float getParentHeight() {
            return parentHeight;
        }

        public int getActionBarHeight() {
            return actionBarHeight;
        }

        public String getNoteContent() {
            return noteContent;
        }

        public int getNoteTextSize() {
            return noteTextSize;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public int getMarginHorizontal() {
            return marginHorizontal;
        }

        public int getMarginVertical() {
            return marginVertical;
        }

        public float getBitmapWidth() {
            return bitmapWidth;
        }

        public float getBitmapHeight() {
            return bitmapHeight;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setFileId(String fileId) {
            this.fileId = fileId;
            return this;
        }

        public Builder setPage(int page) {
            this.page = page;
            return this;
        }

        /**
         * Applies the same minimum as the outer setWidth, reading DEFAULT_WIDTH at call time; if
         * setWidth is never called, build() passes width 0.
         */
        public Builder setWidth(float width) {
            if (width < DEFAULT_WIDTH) {
                this.width = DEFAULT_WIDTH;
            } else {
                this.width = width;
            }
            return this;
        }

        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setX(float x) {
            this.x = x;
            return this;
        }

        public Builder setY(float y) {
            this.y = y;
            return this;
        }

        public Builder setParentWidth(float parentWidth) {
            this.parentWidth = parentWidth;
            return this;
        }

        public Builder setParentHeight(float parentHeight) {
            this.parentHeight = parentHeight;
            return this;
        }

        public Builder setActionBarHeight(int actionBarHeight) {
            this.actionBarHeight = actionBarHeight;
            return this;
        }

        /**
         * No null check here, unlike the outer setNoteContent, so build() can pass null into
         * noteContent.
         */
        public Builder setNoteContent(String noteContent) {
            this.noteContent = noteContent;
            return this;
        }

        public Builder setNoteTextSize(int noteTextSize) {
            this.noteTextSize = noteTextSize;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Any long is accepted; compareTo later orders built notes by this value.
         */
        public Builder setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public Builder setMarginHorizontal(int marginHorizontal) {
            this.marginHorizontal = marginHorizontal;
            return this;
        }

        public Builder setMarginVertical(int marginVertical) {
            this.marginVertical = marginVertical;
            return this;
        }

        public Builder setBitmapWidth(float bitmapWidth) {
            this.bitmapWidth = bitmapWidth;
            return this;
        }

        public Builder setBitmapHeight(float bitmapHeight) {
            this.bitmapHeight = bitmapHeight;
            return this;
        }

        /**
         * Passes values by position to the private constructor, so this argument order must stay
         * aligned with its parameter list.
         */
        public NoteInfoObject build() {
            return new NoteInfoObject(id, this.fileId, page, width, height, x, y, parentWidth, parentHeight,
                    actionBarHeight, noteContent, noteTextSize, backgroundColor, updateTime, marginHorizontal,
                    marginVertical, bitmapWidth, bitmapHeight);
        }
    }
}
