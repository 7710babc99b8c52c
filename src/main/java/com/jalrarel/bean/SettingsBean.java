/*
 * Holds the display and switch state of one settings row, which SettingsAdapter reads to draw the
 * row and updates when its switch is flipped.
 */
package com.jalrarel.bean;

/**
 * A row of the settings screen: icon, title, optional description, optional switch and its status.
 */
public class SettingsBean {
    private int imgResId;
    /**
     * The title id also tells SettingsAdapter which preference the row's switch saves.
     */
    private int tvTitleResId;
    /**
     * A value of 0 means the row has no description, and SettingsAdapter then hides the text.
     */
    private int tvDescriptionResId;
    private boolean haveTg;
    /**
     * This is only the shown state of the switch, while the preference itself is saved by
     * SettingsAdapter.
     */
    private boolean tgSatus;

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public int getTvTitleResId() {
        return tvTitleResId;
    }

    public void setTvTitleResId(int tvTitleResId) {
        this.tvTitleResId = tvTitleResId;
    }

    public int getTvDescriptionResId() {
        return tvDescriptionResId;
    }

    public void setTvDescriptionResId(int tvDescriptionResId) {
        this.tvDescriptionResId = tvDescriptionResId;
    }

    public boolean isHaveTg() {
        return haveTg;
    }

    public void setHaveTg(boolean haveTg) {
        this.haveTg = haveTg;
    }

    public boolean isTgSatus() {
        return tgSatus;
    }

    public void setTgSatus(boolean tgSatus) {
        this.tgSatus = tgSatus;
    }
}
