/*
 * A plain bean. colorSelected defaults to 0, so a new entry starts unpicked, and the color string
 * is kept exactly as given.
 */
package com.eltabex.model;

/**
 * One colour offered when a label is created; colorSelected is 1 for the picked one.
 */
public class Colors {

    private String color;
    private int colorSelected;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getColorSelected() {
        return colorSelected;
    }

    public void setColorSelected(int colorSelected) {
        this.colorSelected = colorSelected;
    }
}
