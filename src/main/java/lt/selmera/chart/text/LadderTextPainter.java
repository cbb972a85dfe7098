/*
 * Lays a single line of text out as a staircase, placing each character one step further along and
 * up or down by the slope angle, then draws the characters and reports outline shapes for layout
 * and hit testing. findTextBounds does the layout: it aligns a box inside the measure area, fills
 * the strings array with per-character baselines, and rebuilds boundingBox, textBounds and
 * rotationPoint. findBounds, getFullArea and paint all go through it, and the created flag records
 * whether that layout is current. Changing the angle or text clears created, so the next paint
 * lays the text out again.
 */
package lt.selmera.chart.text;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.util.FontUtil;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class LadderTextPainter extends RotatedLabelPainter {

    /**
     * One character of the ladder and the pixel position its baseline is drawn at.
     */
    private class Strings {
        private String ch;
        private int x;
        private int y;

        public Strings(String str, int x, int y) {
            this.ch = str;
            this.x = x;
            this.y = y;
        }
    }

    private FontUtil fontUtil;
    /**
     * Ladder slope angle in radians; its sign sets the step direction.
     */
    private double angle;
    /**
     * True if bounds are already calculated.
     */
    private boolean created;

    private Polygon2D textBounds = new Polygon2D();

    /**
     * Top-left corner of the last laid-out box; stays null until findTextBounds or
     * setRotationPoint sets it, which makes getPreferredBounds return an empty rectangle.
     */
    private Point2D rotationPoint;

    /**
     * Estimates the ladder's box from the widest character, with each step capped at the line
     * height w, and anchors it at rotationPoint (or the origin).
     */
    private Rectangle2D calculateBounds(Dimension fullSize, FontMetrics fm) {

        if (fontUtil == null) {
            fontUtil = new FontUtil();
        }

        double a = Math.abs(angle);
        String text = this.text[0];
        double w = fullSize.height;
        double charWidth = 0;
        for (int index = 0; index < text.length(); index++) {
            charWidth = Math.max(charWidth, fontUtil.getCharWidth(text.charAt(index), fm));
        }

        double y = StrictMath.tan(a) * charWidth;
        double x = charWidth;

        // Caps a steep slope: for example, with width 10, height 12 and a 60° angle, tan·10 ≈ 17.3
        // exceeds 12, so each step becomes 12 high and about 6.9 wide.
        if (y > w) {
            y = w;
            x = w / StrictMath.tan(a);
        }

        // Each character adds one step, plus one extra character width and one line height; with
        // width 10, height 12, 45° and 3 characters this gives 40 by 42.
        int textWidth = (int) (x * (this.text[0].length()) + charWidth);
        int textHeight = (int) (y * (this.text[0].length()) + w);

        if (rotationPoint == null) {
            rotationPoint = new Point2D(0, 0);
        }

        return new Rectangle2D(rotationPoint.x, rotationPoint.y, textWidth, textHeight);
    }

    /**
     * Places the box returned by calculateBounds inside bounds, computes every character's
     * baseline, then builds boundingBox and a six-point outline around the staircase.
     */
    private Polygon2D findTextBounds(FontMetrics fm, Rectangle2D bounds) {

        // provide Font Metrics tool
        if (fontUtil == null) {
            fontUtil = new FontUtil();
        }
        Rectangle2D fa = calculateBounds(getFullSize(fm), fm);

        // Horizontal placement; BOTTOM and TOP are accepted as synonyms for LEFT and RIGHT.
        switch (hAlignment) {
            case LEFT:
            case BOTTOM:
                fa.x = bounds.x;
                break;
            case RIGHT:
            case TOP:
                fa.x = bounds.x - fa.width + bounds.width;
                break;
            case CENTER:
                fa.x = bounds.x - fa.width / 2d + bounds.width / 2d;
                break;
            default:
                break;
        }

        // Vertical placement; LEFT aligns to the bottom edge and RIGHT to the top edge of bounds.
        switch (vAlignment) {
            case LEFT:
            case BOTTOM:
                fa.y = bounds.y + bounds.height - fa.height;
                break;
            case RIGHT:
            case TOP:
                fa.y = bounds.y;
                break;
            case CENTER:
                fa.y = bounds.y - fa.height / 2 + bounds.height / 2;
                break;
            default:
                break;
        }

        // initial values
        double x = fa.x;
        double y = fa.y;
        // The aligned corner becomes the rotation point that calculateBounds and getRotationPoint
        // later report.
        rotationPoint = new Point2D(x, y);
        double signum = Math.signum(angle);
        double a = Math.abs(angle);
        String text = this.text[0];
        int textLength = text.length();
        // Reuses the array while the text length stays the same, so repeated layouts of the same
        // text allocate no new array.
        if (strings == null || strings.length != textLength) {
            strings = new Strings[textLength];
        }

        // initial parameters
        double textHeight = fm.getAscent() - 1;
        // Step size uses the widest character plus one pixel, which is one more than
        // calculateBounds uses.
        double charWidth = fontUtil.getCharWidth(text.charAt(0), fm);

        // y is the baseline of the current char
        y = y + textHeight;
        // The first character's baseline sits one ascent below the box top, and the ascent is
        // reduced by one.
        strings[0] = new Strings(text.substring(0, 1), (int) (x), (int) (y));

        // find the widest char
        for (int index = 1; index < textLength; index++) {
            charWidth = Math.max(charWidth, fontUtil.getCharWidth(text.charAt(index), fm));
        }
        charWidth = charWidth + 1;

        // step parameters
        double stepHeight;
        double stepWidth;

        // all text
        for (int index = 1; index < textLength; index++) {

            // step parameters
            stepHeight = StrictMath.tan(a) * charWidth;
            stepWidth = charWidth;
            // Same cap as in calculateBounds, applied to the glyph height (ascent − 1); the step
            // is truncated to whole pixels when added to x and y.
            if ((StrictMath.tan(a) * (charWidth)) > textHeight) {
                stepHeight = textHeight;
                stepWidth = textHeight / StrictMath.tan(a);
            }
            // A negative angle makes the ladder climb upward, because y decreases with each step.
            stepHeight *= signum;

            // calculating coordinates
            x = x + (int) stepWidth;
            y = y + (int) stepHeight;

            // extract substring
            String str;
            // The last character is taken as the remaining substring, which for this loop is also
            // one character.
            if (index != textLength - 1) {
                str = text.substring(index, index + 1);
            } else {
                str = text.substring(index);
            }
            strings[index] = new Strings(str, (int) x, (int) y);
        }

        int lineSpacing = fm.getDescent();

        // For a climbing ladder the last baseline is above the first, so offset is negative;
        // subtracting it shifts every character down until the topmost one sits one ascent below
        // fa.y.
        if (angle < 0) {
            // vertical offset
            double offset = (y - fa.y) - textHeight;
            for (int i = 0; i < strings.length; i++) {
                strings[i].y -= (int) offset;
            }

            // create bounds
            double width = Math.abs(fa.x - x - charWidth);
            double height = Math.abs((y - textHeight) - fa.y - textHeight) + lineSpacing;
            boundingBox = new Rectangle2D(fa.x, fa.y, width, height);
            textBounds = new Polygon2D();
            textBounds.addPoint(fa.x - lineSpacing, fa.y - offset + textHeight + lineSpacing);
            textBounds.addPoint(fa.x + charWidth, fa.y - offset + textHeight + lineSpacing);
            textBounds.addPoint(x + charWidth, y - offset + lineSpacing);
            textBounds.addPoint(x + charWidth, (y - textHeight) - offset);
            textBounds.addPoint(x - lineSpacing, (y - textHeight) - offset);
            textBounds.addPoint(fa.x - lineSpacing, fa.y - offset);
        } else {
            // create bounds
            double width = x - fa.x + charWidth;
            double height = y - fa.y + lineSpacing;
            boundingBox = new Rectangle2D(fa.x, fa.y, width, height);
            textBounds = new Polygon2D();
            // Hexagon traced from the first character's top-left corner down to the last
            // character's bottom-right, padded by the descent.
            textBounds.addPoint(fa.x - lineSpacing, fa.y);
            textBounds.addPoint(fa.x - lineSpacing, fa.y + textHeight + lineSpacing);
            textBounds.addPoint(x - lineSpacing, y + lineSpacing);
            textBounds.addPoint(x + charWidth, y + lineSpacing);
            textBounds.addPoint(x + charWidth, y - textHeight);
            textBounds.addPoint(fa.x + charWidth, fa.y);
        }

        textBounds.close();
        created = true;
        return textBounds;
    }

    public LadderTextPainter() {
        boundingBox = new Rectangle2D();
    }

    public LadderTextPainter(double angle) {
        this.angle = angle;
        boundingBox = new Rectangle2D();
    }

    public LadderTextPainter(String text) {
        setText(text);
    }

    public LadderTextPainter(String text, double angle) {
        setText(text);
        this.angle = angle;
    }

    public LadderTextPainter(String text, Alignment hAlignment, Alignment vAlignment) {
        setText(text);
        this.hAlignment = hAlignment;
        this.vAlignment = vAlignment;
    }

    @Override
    public Rectangle2D findBounds(AbstractGraphics g, Rectangle2D measureArea) {

        // Empty text returns an empty rectangle without laying anything out, so created stays
        // false and paint then draws nothing.
        if (text[0].length() < 1) {
            return new Rectangle2D();
        }
        fm = g.getFontMetrics();
        findTextBounds(fm, measureArea);
        return boundingBox;
    }

    @Override
    public Area getFullArea(FontMetrics fm) {

        // Lays the text out inside its own preferred box, so calling this also replaces the
        // character positions, rotationPoint and boundingBox that paint uses.
        Polygon2D polygon = findTextBounds(fm, calculateBounds(getFullSize(fm), fm));
        return new Area(polygon);
    }

    @Override
    public Rectangle2D getFullAreaBounds(FontMetrics fm, Rectangle2D bounds) {

        Rectangle2D result = getFullArea(fm).getBounds2D();
        if (bounds == null) {
            return result;
        } else {
            bounds.setFrame(result);
            return bounds;
        }
    }

    private FontMetrics fm;

    private Dimension fullSize;

    @Override
    protected Dimension getFullSize(FontMetrics fm) {

        // Computed once from the widest line and ascent − 1 and kept until setText clears it.
        if (fullSize == null) {
            int lineSpacing = fm.getAscent() - 1;

            // get the longest line
            int lineLength = 0;

            for (int lIndex = 0; lIndex < text.length; lIndex++) {
                lineLength = Math.max(lineLength, fm.stringWidth(text[lIndex]));
            }
            fullSize = new Dimension(lineLength, lineSpacing);
        }

        // Returns a copy so callers that change the dimension leave the cached value intact.
        return new Dimension(fullSize);
    }

    @Override
    public Rectangle2D getPreferredBounds(FontMetrics fm) {

        if (rotationPoint == null) {
            return new Rectangle2D();
        } else {
            return calculateBounds(getFullSize(fm), fm);
        }
    }

    @Override
    public float getRelativePosition() {
        return relativeLabelPosition;
    }

    @Override
    public double getRotationAngle() {
        return angle;
    }

    @Override
    public Point2D getRotationPoint() {
        return rotationPoint;
    }

    private float relativeLabelPosition;

    /**
     * Registers the current outline for the entity unless the map is a NullHotSpotMap; after a
     * paint that outline is the bounding rectangle.
     */
    public HotSpotMap mapEntity(ChartEntity entity, HotSpotMap map) {

        if (!(map instanceof NullHotSpotMap)) {
            map.mapEntity(entity, textBounds);
        }
        return map;
    }

    private Strings[] strings;

    @Override
    public void paint(AbstractGraphics g, Rectangle2D measureArea) {
        // Lays the text out on first use; if findBounds could not do so because the text is empty,
        // nothing is drawn.
        if (!created) {
            boundingBox = findBounds(g, measureArea);
            if (!created) {
                return;
            }
        }
        for (int index = 0; index < strings.length; index++) {
            g.drawString(strings[index].ch, strings[index].x, strings[index].y);
        }

        // After drawing, the hit-test outline is replaced by the rectangle's corner points.
        textBounds = new Polygon2D(boundingBox.get2DPoints());
    }

    public void setAngle(double angle) {
        this.angle = angle;
        // Clearing created forces a fresh layout on the next paint.
        this.created = false;
    }

    @Override
    public void setRelativePosition(float relativeLabelPosition) {
        this.relativeLabelPosition = relativeLabelPosition;
    }

    @Override
    public void setRotationAngle(double angle) {
        this.angle = angle;
        this.created = false;
    }

    @Override
    public void setRotationPoint(Point2D rotationPoint) {
        // Stores a copy, so later changes to the caller's point do not move this painter.
        this.rotationPoint = new Point2D(rotationPoint);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // Both the cached size and the layout depend on the text, so both are reset.
        this.fullSize = null;
        this.created = false;
    }

    private static final long serialVersionUID = -2056428405252339269L;

}
