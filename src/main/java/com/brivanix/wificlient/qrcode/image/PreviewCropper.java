package com.brivanix.wificlient.qrcode.image;

/**
 * A crop of a grey preview frame (one byte a pixel), as a half-size grey ARGB thumbnail.
 */
public final class PreviewCropper {
    private final byte[] data;
    private final int dataWidth;
    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public PreviewCropper(byte[] data, int dataWidth, int dataHeight, int left, int top, int width,
            int height) {
        this.data = data;
        this.dataWidth = dataWidth;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /** (getWidth() / 2) x (getHeight() / 2) pixels, each the grey of every second pixel. */
    public int[] getPixels() {
        int thumbWidth = width / 2;
        int thumbHeight = height / 2;
        int[] pixels = new int[thumbWidth * thumbHeight];
        for (int y = 0; y < thumbHeight; y++) {
            int row = (top + y * 2) * dataWidth + left;
            for (int x = 0; x < thumbWidth; x++) {
                int grey = data[row + x * 2] & 0xff;
                pixels[y * thumbWidth + x] = 0xff000000 | (grey * 0x00010101);
            }
        }
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
