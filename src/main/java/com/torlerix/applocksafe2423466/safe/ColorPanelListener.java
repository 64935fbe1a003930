package com.torlerix.applocksafe2423466.safe;

import afzkl.development.mColorPicker.views.ColorPanelView;

/**
 * Color panel listener to get the user set color and set it on the panel
 */
final class ColorPanelListener implements afzkl.development.mColorPicker.views.a {

    private final ColorPanelView panel;
    private Setting setting;

    ColorPanelListener(Setting setting, final ColorPanelView panel) {
        this.setting = setting;
        this.panel = panel;
    }

    /**
     * Each picked color is forwarded to the panel given at construction.
     */
    @Override
    public final void a(int color) {
        this.panel.a(color);
    }
}
