package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the menu and text-screen labels. Callers pass the centre x of the text with a TOP | LEFT
 * anchor, so the text is centred on x and keeps the anchor's vertical part.
 */
final class TextRenderer
{
    static final Font normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font highlightFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    static void drawFontText(Graphics graphics, String text, int x, int y, int anchor, int colour, Font font)
    {
        graphics.setFont(font);
        graphics.setColor(colour);
        graphics.drawString(text, x, y, (anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) | Graphics.HCENTER);
    }

    static void drawText(Graphics graphics, String text, int x, int y, int anchor)
    {
        drawFontText(graphics, text, x, y, anchor, 0, normalFont);
    }

    static void draw(Graphics graphics, String text, int x, int y, int anchor)
    {
        drawText(graphics, text, x, y, anchor);
    }
}
