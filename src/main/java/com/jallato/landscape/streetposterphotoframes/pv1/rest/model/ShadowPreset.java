/*
 * Immutable value holding one text-shadow setting: a blur radius and an x and y offset, all whole
 * numbers fixed at construction.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

/**
 * One text-shadow preset: blur radius and x/y offset.
 */
public class ShadowPreset {
    private final int radius;
    private final int dx;
    private final int dy;

    public ShadowPreset(int radius, int dx, int dy) {
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
    }

    public int getRadius() {
        return radius;
    }

    public int getDx() {
        return dx;
    }

    public int getDy() {
        return dy;
    }
}
