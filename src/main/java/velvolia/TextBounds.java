/*
 * Holds a point, its size and a radius, plus a RectF spanning radius to each side of x and half
 * the height above and below y. The constructor and update set everything and record the point as
 * the origin. setX, setY and setHeight leave rect and origin alone, so call recalculateRect after
 * them.
 */
package velvolia;

import android.graphics.RectF;

public class TextBounds {
    public TextBounds(int x, int y, int height, int width, int radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.originX = this.x;
        this.originY = this.y;
        this.height = height;
        this.width = width;
        // Example: x 50, y 100, height 7, radius 10 gives left 40, top 97, right 60, bottom 103,
        // since height/2 rounds down to 3.
        this.rect = new RectF(this.x - radius, this.y - (height/2), this.x + radius, this.y + (height/2));
    }

    // Set
    public void update(int x, int y, int height, int width, int radius){
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.originX = this.x;
        this.originY = this.y;
        this.height = height;
        this.width = width;
        this.rect = new RectF(this.x - radius, this.y - (height/2), this.x + radius, this.y + (height/2));
    }

    public int getHeight() {
        return height;
    }


    public int getRadius() {
        return radius;
    }

    public RectF getRect() {
        return rect;
    }

    public int getWidth() {
        return width;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void recalculateRect(){
        // Reuses the same RectF, so a reference obtained from getRect sees the change; update
        // instead replaces the object.
        this.rect.set(this.x - this.radius, this.y - (this.height/2), this.x + this.radius, this.y + (this.height/2));
    }


    // region Members
    private int height;
    private int width;
    private int radius;
    private RectF rect;

    // Main x and y
    private int x;
    private int y;

    private int originX;
    private int originY;
    // endregion
}
