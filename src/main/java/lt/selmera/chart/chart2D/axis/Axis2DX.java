/*
 * Lays out and paints a horizontal chart axis: its line, its ticks across nested scale levels, its
 * labels and its titles. prepare measures labels and titles against a projector over the whole
 * chart bounds and stores preferredHeight, maxLabelHeigth, totalLabelHeigth and rightInset.
 * drawTicksLabels walks the scale and its subscales, queuing tick lines in a reusable pool and
 * storing the collected labels in visibleLabels. drawLabels then lays those labels out and, for a
 * multi-level layouter, redraws ticks reaching its label rows. drawTitle places titles from the
 * stored label height, so prepare and drawTicksLabels must run first to give it and drawLabels
 * real values.
 */
package lt.selmera.chart.chart2D.axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.Insets;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.layouters.LinearLabelLayouter;
import lt.selmera.chart.chart2D.axis.layouters.MultiLevelLabelLayouter;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.engine.SimpleProjector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AnalogAxisScale;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.enums.TickLayout;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.AxisLabel;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.RotatedLabelPainter;
import lt.selmera.chart.util.FormulaPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class Axis2DX extends Axis2D {
   private static final long serialVersionUID = -6104596181663271223L;
   /**
    * Half the layouter's preferred label width, rounded up and set by prepare. Example: a width of
    * 37 gives 19. getPreferredInsets passes it as the first, second and fourth Insets arguments,
    * with zero as the third.
    */
   protected double rightInset = 0.0;
   /**
    * Labels produced by the last drawTicksLabels pass; it stays null until then, and drawLabels
    * does nothing while it is null.
    */
   protected AbstractAxisLabel[] visibleLabels;
   /**
    * Height set by prepare from labels, label offsets, outside ticks and the largest extra title
    * height; getHeight returns it, and getActiveArea and drawTitle use it.
    */
   protected double preferredHeight;
   /**
    * Tallest single level of labels (multi-level layouter) or the whole label height (other
    * layouters); tick lengths grow by this when ticks are drawn over labels.
    */
   protected double maxLabelHeigth;
   /**
    * Combined height of all label rows; drawTitle and getTitleExtraHeight use it to keep titles
    * clear of the labels.
    */
   protected double totalLabelHeigth;
   private Axis2DX stackBaseAxis;
   /**
    * Scratch point reused by every projection in this class; each call overwrites it, so a
    * coordinate must be copied into a local before the next projection.
    */
   private Point2D tempPoint = new Point2D(0.0, 0.0);
   private Line2D tempLineShape = new Line2D();
   /**
    * Pool of tick lines kept across paints; only the first usedTickShapes entries belong to the
    * current pass, and entries past that stay allocated for reuse.
    */
   private ArrayList<Line2D> tickShapes = new ArrayList<>(20);
   private int usedTickShapes;

   public Axis2DX(AxisMapper mapper) {
      this(mapper, null, null);
   }

   public Axis2DX(AxisMapper mapper, MetaDataModel amdm, DataModel dataModel) {
      super(mapper, Orientation.HORIZONTAL, amdm, dataModel);
      // The axis starts with the mapper's current view range; the listeners get a (1, 0) direction
      // vector, so mouse handling follows the x direction.
      this.range = mapper.getViewRange();
      this.mouseListener = new Axis2D.MouseListenerImpl(new Point2D(1.0D, 0.0D), super.axisOrientation);
      this.mouseMotionListener = new Axis2D.MouseMotionListenerImpl(new Point2D(1.0D, 0.0D), super.axisOrientation);
   }

   /**
    * Queues one vertical tick at x. It grows downward from y + offset when the axis is top-aligned
    * with inside ticks or bottom-aligned with outside ticks. It grows upward from y - offset when
    * the axis is top-aligned with outside ticks or bottom-aligned with inside ticks. Every other
    * pairing of alignment and layout adds nothing. Example: bottom alignment, outside ticks, y
    * 100, offset 2, ticklen 5 gives a line from y 102 to 108. The extra pixel makes the line
    * ticklen + 1 long.
    */
   private void addTick(AbstractGraphics g, TickLayout tickPos, double offset, double ticklen, double x, double y) {
      Line2D l;
      if (super.axisAlign == Alignment.TOP && tickPos == TickLayout.INSIDE || super.axisAlign == Alignment.BOTTOM && tickPos == TickLayout.OUTSIDE) {
         l = this.addTickShape();
         l.x1 = x;
         l.y1 = y + offset;
         l.x2 = x;
         l.y2 = l.y1 + ticklen + 1.0D;
      } else {
         // Only the two pairings that grow upward get past this check; any other alignment or tick
         // layout returns without taking a pool entry.
         if ((super.axisAlign != Alignment.TOP || tickPos != TickLayout.OUTSIDE) && (super.axisAlign != Alignment.BOTTOM || tickPos != TickLayout.INSIDE)) {
            return;
         }

         l = this.addTickShape();
         l.x1 = x;
         l.y1 = y - offset;
         l.x2 = x;
         l.y2 = l.y1 - ticklen - 1.0D;
      }

   }

   // Reuses previously allocated tick lines before creating new ones
   private Line2D addTickShape() {
      Line2D s;
      // Example: a pool of 3 lines with 3 in use appends a fourth line; after resetTickShapes, the
      // same 3 are handed out again first.
      if (this.tickShapes.size() > this.usedTickShapes) {
         s = this.tickShapes.get(this.usedTickShapes++);
      } else {
         s = new Line2D();
         this.tickShapes.add(s);
         ++this.usedTickShapes;
      }

      return s;
   }

   // Returns -1 when every tick of the mark lies beyond the right edge, 1 otherwise
   private int collectGroupedTicks(AbstractGraphics g, AxisScale scale, Projector projector, TickLayout tickPos, double y, int level, int mark, double offset, double ticklen, boolean drawTicks) {
      boolean allHidden = true;
      // Projecting normalized x = 0 and x = 1 gives the pixel edges of the plot; ticks outside
      // them are not drawn.
      double left = ((Point2D)projector.project(this.tempPoint.set(0.0D, 0.0D), this.tempPoint)).x;
      double right = ((Point2D)projector.project(this.tempPoint.set(1.0D, 1.0D), this.tempPoint)).x;
      double[] ticks = scale.mapMarkTicks(mark);
      // A mark that maps to no ticks still gets one tick at the left edge, so it takes part in the
      // hidden check.
      if (ticks.length == 0) {
         ticks = new double[]{left};
      }

      int tickCount = ticks.length;

      for(int i = 0; i < tickCount; ++i) {
         this.tempPoint.x = ticks[i];
         projector.project(this.tempPoint, this.tempPoint);
         double pos = this.tempPoint.x;
         // A tick left of the left edge is not drawn but still clears allHidden; only ticks past
         // the right edge count as hidden.
         if (!(pos > right)) {
            if (!(pos < left)) {
               // ticks covered by the axis arrow are not drawn
               boolean tickHidden = false;
               if (this.getArrowPolygon() != null) {
                  Rectangle2D arrBounds = this.getArrowPolygon().getBounds2D();
                  // The tick is dropped only when an arrow is actually drawn and the tick's x
                  // falls inside the arrow's horizontal extent.
                  tickHidden = this.arrowSettings.isDrawArrow() && arrBounds.x <= pos && arrBounds.x + arrBounds.width >= pos;
               }

               if (!tickHidden && drawTicks) {
                  this.addTick(g, tickPos, offset, Math.floor(ticklen), pos, y);
               }
            }

            allHidden = false;
         }
      }

      return allHidden ? -1 : 1;
   }

   /**
    * Handles one scale level. It walks its marks in order and skips any mark whose pixel position
    * is closer than the minimum spacing to the last accepted mark. For each accepted mark it adds
    * a label (when a label color is set and the label text is not null) and queues that mark's
    * ticks. It returns the number of accepted marks with a tick that is not past the right edge.
    * It stops at the first accepted mark whose ticks all lie past that edge.
    */
   private int collectScaleTickLabels(AbstractGraphics g, AxisScale scale, Font keyLabelFont, Font labelFont, Projector projector, int level, boolean drawTicks, Rectangle2D titleBounds, boolean drawSubTicks, boolean hasTallerLabels, List<AbstractAxisLabel> res) {
      Locale locale = this.getChart().getLocale();
      TickLayout tickPos = this.tickSettings.getTickLayout();
      // The ticks start from the edge of the bounds that faces the plot: the top edge for a bottom
      // axis and the bottom edge for a top axis.
      double y = this.axisAlign == Alignment.BOTTOM ? titleBounds.y : titleBounds.y + titleBounds.height - 1.0D;
      boolean subTick2xMiddle = this.tickSettings.getHighlightMiddleSubtick();
      int subTicks = this.tickSettings.getSubscaleTickCount();
      double minLabelSpace = this.tickSettings.getMinTickSpacing();
      double tickOffsetY = this.tickSettings.getTickOffset();
      double labelOffsetY = this.labelSettings.getLabelOffset();
      double angle = this.labelSettings.getRotationAngle(level);
      Color foreground = this.textStyle.getColor(AxisTextPaintTags.LABEL);
      double tickLen = this.tickSettings.getTickLength();
      boolean tickOverlap = this.tickSettings.isTickOverLabel();
      double textAlign = this.labelSettings.getRelativeLabelPosition();
      double sign = this.getTickLength();
      // A level flagged as much denser than the one above gets half-length ticks, and its subticks
      // and key-label font are turned off.
      if (hasTallerLabels) {
         tickLen *= 0.5D;
         drawSubTicks = false;
      }

      if (tickLen < 1.0D) {
         tickLen = 1.0D;
      }

      // With tickOverLabel, every tick is lengthened by the tallest label row so it runs across
      // the labels.
      tickLen += tickOverlap ? this.maxLabelHeigth : 0.0D;
      // The key-label font is used only while a labelled, uncrowded subscale exists below this
      // level; otherwise all labels use the plain label font.
      Font font = drawSubTicks ? keyLabelFont : labelFont;
      g.setFont(font);
      FontMetrics fm = g.getFontMetrics();
      int lblCount = 0;
      int tickCount = scale.getMarkCount();
      double lastFinalPos = Double.NEGATIVE_INFINITY;

      for(int i = 0; i < tickCount; ++i) {
         this.tempPoint.y = 0.0D;
         this.tempPoint.x = scale.mapMark(i);
         projector.project(this.tempPoint, this.tempPoint);
         // Spacing is measured against the last accepted mark, not the previous mark. Example:
         // minimum spacing 20 and marks at x 0, 15 and 30: 15 is skipped and 30 is kept, since 30
         // - 0 = 30.
         if (!(Math.abs(this.tempPoint.x - lastFinalPos) < minLabelSpace)) {
            lastFinalPos = this.tempPoint.x;
            if (foreground != null) {
               String tick = scale.getLabelAt(i, locale);
               if (tick != null) {
                  res.add(this.createAxisLabel(tick, titleBounds, font, lastFinalPos, textAlign, sign, labelOffsetY, angle, fm, level, i, drawSubTicks, Orientation.HORIZONTAL));
               }
            }

            double ticklen = tickLen;
            // Below the top level, the middle subtick of each group is drawn three times as long.
            // Example: with 4 subticks, marks with i % 4 == 2 get 3 × tickLen.
            if (subTick2xMiddle && level > 1 && i % subTicks == subTicks / 2) {
               ticklen = 3.0D * tickLen;
            }

            int isHidden = this.collectGroupedTicks(g, scale, projector, tickPos, y, level, i, tickOffsetY, ticklen, drawTicks);
            // A mark with a visible tick counts toward the level's total. The first mark past the
            // right edge ends the level, since later marks lie further right.
            if (isHidden > 0) {
               ++lblCount;
            } else if (isHidden < 0) {
               return lblCount;
            }
         }
      }

      return lblCount;
   }

   /**
    * Collects labels from the top scale down through its subscales, with the level number starting
    * at 1. The walk stops when marks get too dense for a non-countable mapper, or when the level
    * passes the layouter's maximum and the layouter is not multi-level. It also stops when a level
    * reports fewer marks than the level above, and that level's trailing labels are then dropped.
    * Each level that survives becomes finestVisibleScale. With draw set to false, as in prepare,
    * no ticks are queued.
    */
   private AxisLabel[] collectTickLabels(AbstractGraphics g, LinearLabelLayouter layouter, Projector projector, Rectangle2D bounds, boolean draw) {
      List<AbstractAxisLabel> res = new ArrayList<>(50);
      int minTickSpace = this.tickSettings.getMinTickSpacing();
      int subTicks = this.tickSettings.getSubscaleTickCount();
      Font labelFont = this.getFont(AxisTextPaintTags.LABEL);
      Font keyLabelFont = this.getFont(AxisTextPaintTags.KEY_LABEL);
      boolean isMultiLevel = layouter instanceof MultiLevelLabelLayouter;
      boolean isCountable = this.mapper instanceof CountableAxisMapper;
      int upperLabelCount = 0;
      boolean drawSubTicks = true;
      boolean hasTallerLabels = false;
      double left = ((Point2D)projector.project(this.tempPoint.set(0.0D, 0.0D), this.tempPoint)).x;
      double right = ((Point2D)projector.project(this.tempPoint.set(1.0D, 1.0D), this.tempPoint)).x;
      int level = 1;
      AxisScale scale = this.mapper.getScale();

      while (scale != null) {
         if (scale instanceof AnalogAxisScale) {
            ((AnalogAxisScale)scale).setSubscaleTickCount(subTicks);
         }

         // Example: a 400 px axis with 19 marks gives 400 / 20 = 20 px per slot; with a minimum
         // spacing of 20 this level and all finer ones are skipped.
         if (!isCountable && (right - left) / (double)(scale.getMarkCount() + 1) <= (double)minTickSpace) {
            break;
         }

         // A level with more than 11 marks beyond the level above is treated as much denser, which
         // halves its ticks in collectScaleTickLabels.
         if (upperLabelCount != 0 && scale.getMarkCount() > upperLabelCount + 11) {
            hasTallerLabels = true;
         }

         if (drawSubTicks) {
            // Subticks stay on only while a subscale exists, its first label is not null (or it
            // has no marks), and its marks fit the minimum spacing. Once turned off, they stay off
            // for all finer levels.
            if (scale.getSubScale() == null || scale.getSubScale().getMarkCount() > 0 && scale.getSubScale().getLabelAt(0, this.getChart().getLocale()) == null) {
               drawSubTicks = false;
            } else if ((right - left) / (double)(scale.getSubScale().getMarkCount() + 1) <= (double)minTickSpace) {
               drawSubTicks = false;
            }
         }

         int currentLabelCount = this.collectScaleTickLabels(g, scale, keyLabelFont, labelFont, projector, level, draw, bounds, drawSubTicks, hasTallerLabels, res);
         // After a level with more than 11 counted marks, the key font is replaced by the plain
         // label font for all later levels.
         if (currentLabelCount > 11) {
            keyLabelFont = labelFont;
         }

         // This check runs after collecting, so the first level past the maximum still adds its
         // labels and ticks before the walk stops.
         if (level > layouter.getMaxLevel() && !isMultiLevel) {
            break;
         }

         if (upperLabelCount > 0 && currentLabelCount > 0 && upperLabelCount > currentLabelCount) {
            // Drops the last currentLabelCount entries from the list, which keeps it as a subList
            // view. Ticks this level already queued stay in the pool.
            int last = res.size() - currentLabelCount;
            res = res.subList(0, last >= res.size() ? res.size() - 1 : last);
            break;
         }

         this.finestVisibleScale = scale;
         // Decides the flag for the next level: it is set when this level counted more marks than
         // the one above, except when the top level counted only one. Example: counts 0 then 5 set
         // it, and 0 then 1 do not.
         hasTallerLabels = currentLabelCount > upperLabelCount && (upperLabelCount != 0 || currentLabelCount > 1);
         upperLabelCount = currentLabelCount;
         scale = scale.getSubScale();
         ++level;
      }

      return res.toArray(new AxisLabel[res.size()]);
   }

   /**
    * Redraws ticks for a multi-level layout after the labels have been placed, sizing each tick to
    * reach its level's row. It refills the pool from zero and paints it at the end. A level is
    * skipped when its marks are too dense or when the layouter gives -1 for its top or bottom
    * position. Marks without a label get no tick.
    */
   private void drawMultiLevelTicks(AbstractGraphics g, MultiLevelLabelLayouter layouter, Projector projector, Rectangle2D titleBounds) {
      this.resetTickShapes();
      double minLabelSpace = this.tickSettings.getMinTickSpacing();
      double tickOffsetY = this.tickSettings.getTickOffset();
      double labelOffsetY = this.labelSettings.getLabelOffset();
      boolean tickOverLabel = this.tickSettings.isTickOverLabel();
      TickLayout tickPos = this.tickSettings.getTickLayout();
      double y = this.axisAlign == Alignment.BOTTOM ? titleBounds.y : titleBounds.y + titleBounds.height - 1.0D;
      double left = ((Point2D)projector.project(this.tempPoint.set(0.0D, 0.0D), this.tempPoint)).x;
      double right = ((Point2D)projector.project(this.tempPoint.set(1.0D, 1.0D), this.tempPoint)).x;
      AxisScale scale = this.mapper.getScale();
      Locale locale = this.getChart().getLocale();
      int level = 1;

      while (scale != null) {
         int count = scale.getMarkCount();
         if ((right - left) / (double)(count + 1) <= minLabelSpace) {
            break;
         }

         int topPos = layouter.getTopPos(level);
         int bottomPos = layouter.getBottomPos(level);
         int markCount = count;

         // Marks are visited from first to last. The level is abandoned at the first labelled mark
         // whose ticks all lie past the right edge.
         for(count = 0; count < markCount; ++count) {
            if (scale.getLabelAt(count, locale) != null && topPos != -1 && bottomPos != -1) {
               double[] ticks = scale.mapMarkTicks(count);
               if (ticks.length == 0) {
                  ticks = new double[]{left};
               }

               int tickCount = ticks.length;
               boolean allBeyondRight = true;

               for(int i = 0; i < tickCount; ++i) {
                  this.tempPoint.x = ticks[i];
                  projector.project(this.tempPoint, this.tempPoint);
                  double pos = this.tempPoint.x;
                  if (!(pos > right)) {
                     if (!(pos < left)) {
                        double ticklen;
                        if (super.axisAlign == Alignment.BOTTOM) {
                           // For a bottom axis, the tick runs from the bounds' top edge down to
                           // the level row's top. With tickOverLabel it runs down to the row's
                           // bottom, so it crosses the row. For a top axis the same is measured
                           // upward from y.
                           ticklen = tickOverLabel ? (double)bottomPos - titleBounds.y : (double)topPos - titleBounds.y;
                        } else {
                           ticklen = tickOverLabel ? y - (double)topPos : y - (double)bottomPos;
                        }

                        // Offsets are subtracted and the result is clamped at zero and floored.
                        // Example: bounds y 300, row top 320, tick offset 2, label offset 3 gives
                        // 320 - 300 - 5 = 15.
                        this.addTick(g, tickPos, tickOffsetY, Math.floor(Math.max(ticklen - tickOffsetY - labelOffsetY, 0.0D)), pos, y);
                     }

                     allBeyondRight = false;
                  }
               }

               if (allBeyondRight) {
                  break;
               }
            }
         }

         scale = scale.getSubScale();
         ++level;
      }

      ShapePainter.paintOutlines(g, AxisPaintTags.TICKS, this.tickShapes, this.usedTickShapes, this.style);
   }

   /**
    * An inline title shares the row beside the labels, so only the part of its height beyond the
    * label band (labels plus label offset) adds to the axis. Example: a title of 30, labels of 20
    * and an offset of 4 add 6. Titles in other positions add their full height.
    */
   private double getTitleExtraHeight(AbstractGraphics g, AxisTitle title) {
      TitleSettings ts = title.getTitleSettings();
      double titleHeight = this.getTitleHeight(g, title);
      if (ts.getPosition() == TitlePosition.INLINE) {
         if (this.totalLabelHeigth + (double)this.labelSettings.getLabelOffset() >= 0.0D) {
            titleHeight -= this.totalLabelHeigth + (double)this.labelSettings.getLabelOffset();
         }

         titleHeight = Math.max(0.0D, titleHeight);
      }

      return titleHeight;
   }

   /**
    * Measures a title as twice its offset plus the height of its content. In image mode the
    * content is the title background image if set, otherwise a formula image rendered from the
    * title text. Otherwise it is the preferred bounds of the rotated text painter. The result is
    * truncated to int, and a null or empty text title gives 0. In text mode it also leaves the
    * painter configured and the graphics font set to the title font.
    */
   private int getTitleHeight(AbstractGraphics g, AxisTitle title) {
      String axisTitle = title.getTitle();
      TitleSettings ts = title.getTitleSettings();
      RotatedLabelPainter strat = ts.getTextPaintMode().getPainter();
      double res = 0.0D;
      if (this.paintStyle.getPaintMode(AxisPaintTags.TITLE) == PaintMode.IMAGE_PAINT) {
         Image image;
         if (this.getPaintStyle().getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage() != null) {
            image = this.getPaintStyle().getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage();
            if (image == null) {
               res += 2.0D * (double)ts.getOffset();
               return (int)res;
            }
         } else {
            // In image mode with no background image, a null title cannot be rendered as a formula
            // and contributes nothing.
            if (axisTitle == null) {
               return (int)res;
            }

            image = FormulaPainter.getImage(axisTitle, ts.getRotationAngle(), this.paintStyle.getForeground(AxisPaintTags.TITLE), this.getFont(AxisTextPaintTags.TITLE).getSize());
            if (image == null) {
               res += 2.0D * (double)ts.getOffset();
               return (int)res;
            }
         }

         res += 2.0D * (double)ts.getOffset();
         res += (double)image.getHeight(null);
      } else {
         if (axisTitle == null || axisTitle.length() == 0) {
            return (int)res;
         }

         Graphics2DFallback.strategy.setHints(g, this.paintStyle.getRenderingHints());
         strat = ts.getTextPaintMode().getPainter();
         strat.setText(axisTitle);
         strat.setHorizontalAlignment(ts.getHorizontalAlignment());
         strat.setVerticalAlignment(ts.getVerticalAlignment());
         strat.setRotationAngle(ts.getRotationAngle());
         Point2D p = strat.getRotationPoint();
         if (p == null) {
            p = new Point2D();
         }

         // The rotation point is reset to the origin so measuring uses an unplaced layout;
         // drawTitle later moves it to the real title position.
         p.set(0.0D, 0.0D);
         strat.setRotationPoint(p);
         g.setFont(this.getFont(AxisTextPaintTags.TITLE));
         res += 2.0D * (double)ts.getOffset();
         Rectangle2D titleBounds = strat.getPreferredBounds(g.getFontMetrics(this.getFont(AxisTextPaintTags.TITLE)));
         res += titleBounds.height;
      }

      return (int)res;
   }

   /**
    * Fills in only the alignments left unset: inline titles default to right alignment and others
    * to center horizontally, both centered vertically. This changes the title's own settings
    * object, so the defaults persist.
    */
   private void prepareTitle(AbstractGraphics g, AxisTitle axisTitle) {
      TitleSettings titleSetting = axisTitle.getTitleSettings();
      if (titleSetting.getHorizontalAlignment() == null) {
         if (titleSetting.getPosition() == TitlePosition.INLINE) {
            titleSetting.setHorizontalAlignment(Alignment.RIGHT);
         } else {
            titleSetting.setHorizontalAlignment(Alignment.CENTER);
         }
      }

      if (titleSetting.getVerticalAlignment() == null) {
         titleSetting.setVerticalAlignment(Alignment.CENTER);
      }

   }

   private void resetTickShapes() {
      this.usedTickShapes = 0;
   }

   @Override
   protected void drawAxis(AbstractGraphics g) {
      Rectangle2D bounds = this.getBounds();
      Projector projector = this.getProjector();
      double left = ((Point2D)projector.project(this.tempPoint.set(0.0D, 0.0D), this.tempPoint)).x;
      double right = ((Point2D)projector.project(this.tempPoint.set(1.0D, 1.0D), this.tempPoint)).x;
      double y = this.getMappedValueCoord();
      double y1 = y;
      if (super.axisAlign == Alignment.TOP) {
         y += bounds.height - 1.0D;
         y1 = y1 + bounds.height - 1.0D;
      }

      this.tempLineShape.setLine(left, y, right, y1);
      ShapePainter.paintOutline(g, AxisPaintTags.AXIS, this.tempLineShape, this.style);
      this.getChart().container().getChartObjectsMap().mapChartObject(this, AxisPaintTags.AXIS, bounds);
   }

   @Override
   protected void drawLabels(AbstractGraphics g, LinearLabelLayouter layouter) {
      if (this.visibleLabels != null) {
         Rectangle2D titleBounds = this.getBounds();
         if (layouter != null) {
            layouter.setVisibleRange(titleBounds.x, titleBounds.x + titleBounds.width);
            if (layouter instanceof MultiLevelLabelLayouter) {
               MultiLevelLabelLayouter mlayouter = (MultiLevelLabelLayouter)layouter;
               mlayouter.setAxisParams(super.axisOrientation, super.axisAlign);
               mlayouter.layout(this.visibleLabels);
               this.drawMultiLevelTicks(g, mlayouter, this.getProjector(), titleBounds);
            } else {
               layouter.layout(this.visibleLabels);
            }
         }

         this.drawLabels(g, this.visibleLabels);
      }

   }

   @Override
   protected void drawTicksLabels(AbstractGraphics g, LinearLabelLayouter layouter) {
      Projector2D projector = this.getProjector();
      Rectangle2D titleBounds = this.getBounds();
      this.resetTickShapes();
      this.visibleLabels = this.collectTickLabels(g, layouter, projector, titleBounds, true);
      ShapePainter.paintOutlines(g, AxisPaintTags.TICKS, this.tickShapes, this.usedTickShapes, this.style);
   }

   @Override
   protected void drawTitle(AbstractGraphics g, LinearLabelLayouter layouter, AxisTitle at) {
      String axisTitle = at.getTitle();
      if (axisTitle != null && axisTitle.length() != 0) {
         at.setParent(this);
         TitleSettings ts = at.getTitleSettings();
         RotatedLabelPainter strat = ts.getTextPaintMode().getPainter();
         strat.setText(axisTitle);
         strat.setHorizontalAlignment(ts.getHorizontalAlignment());
         strat.setVerticalAlignment(ts.getVerticalAlignment());
         strat.setRotationAngle(ts.getRotationAngle());
         Point2D p = strat.getRotationPoint();
         if (p == null) {
            p = new Point2D();
         }

         p.set(0.0D, 0.0D);
         strat.setRotationPoint(p);
         double titleHeight = this.getTitleHeight(g, at);
         int titleOffset = ts.getOffset();
         double y = this.mappedValueCoord;
         // Example: labels 20, label offset 4, outside ticks of 5 and title offset 3 put a bottom
         // non-inline title at mappedValueCoord + 29 + 3. A negative sum is clamped to 0.
         double topOffset = this.totalLabelHeigth + (double)this.labelSettings.getLabelOffset();
         if (this.tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
            topOffset += (double)this.getTickLength();
         }

         if (topOffset < 0.0D) {
            topOffset = 0.0D;
         }

         Rectangle2D titleBounds = this.getBounds();
         // The title offset was counted twice in getTitleHeight; only one copy is removed here,
         // because the other one already moved y.
         titleBounds.height = titleHeight - (double)titleOffset;
         Font font = at.getFont(AxisTextPaintTags.TITLE);
         g.setFont(font);
         g.setColor(at.textStyle.getColor(AxisTextPaintTags.TITLE));
         if (ts.getPosition() == TitlePosition.INLINE) {
            if (this.tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
               topOffset = this.getTickLength();
            } else {
               topOffset = 0.0D;
            }

            if (super.axisAlign != Alignment.TOP) {
               y += topOffset + (double)titleOffset;
            } else {
               // For a top axis the title is measured up from the axis bottom, so its top edge
               // sits titleHeight + 1 above that edge, less the tick clearance.
               y = y - topOffset + this.getHeight() - titleHeight - 1.0D;
            }
         } else if (super.axisAlign != Alignment.TOP) {
            y += topOffset + (double)titleOffset;
         } else {
            y = y + this.getHeight() - topOffset - titleHeight - 1.0D;
         }

         titleBounds.y = y;
         Projector projector = this.getProjector();
         double left = ((Point2D)projector.project(this.tempPoint.set(0.0D, 0.0D), this.tempPoint)).x;
         double right = ((Point2D)projector.project(this.tempPoint.set(1.0D, 1.0D), this.tempPoint)).x;
         ChartObjectsMap com = this.getChart().container().getChartObjectsMap();
         boolean isContainer = !(com instanceof NullChartObjectsMap);
         PaintStyle paintStyle = (PaintStyle)at.getStyle(StyleType.PAINT);
         if (paintStyle.getPaintMode(AxisPaintTags.TITLE) == PaintMode.IMAGE_PAINT) {
            if (paintStyle.getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage() != null) {
               ShapePainter.paint(g, AxisPaintTags.TITLE, paintStyle.getPaintMode(AxisPaintTags.TITLE), titleBounds, at.getFullStyle());
               if (isContainer) {
                  com.mapChartObject(at, AxisPaintTags.TITLE, titleBounds);
               }
            } else if (axisTitle != null) {
               Image image = FormulaPainter.getImage(axisTitle, ts.getRotationAngle(), this.paintStyle.getForeground(AxisPaintTags.TITLE), font.getSize());
               if (image != null) {
                  Rectangle2D actBounds = new Rectangle2D(titleBounds);
                  actBounds.width = image.getWidth(null);
                  if (ts.getHorizontalAlignment() == Alignment.LEFT) {
                     actBounds.x = left;
                  } else if (ts.getHorizontalAlignment() == Alignment.RIGHT) {
                     actBounds.x = right - actBounds.width;
                  } else {
                     // A formula image that is neither left- nor right-aligned is centered within
                     // the title bounds.
                     actBounds.x += titleBounds.width / 2.0D - actBounds.width / 2.0D;
                  }

                  layouter.setTitleArea(new Area(actBounds));
                  layouter.setVisibleRange(titleBounds.y + actBounds.height, titleBounds.y + titleBounds.height);
                  g.drawImage(image, actBounds.x, actBounds.y, null);
                  if (isContainer) {
                     com.mapChartObject(at, AxisPaintTags.TITLE, actBounds);
                     com.mapChartObject(at, AxisTextPaintTags.TITLE, actBounds);
                  }
               } else {
                  // When no formula image can be made, nothing is drawn and a message goes to
                  // standard error.
                  System.err.println("You don't have JMathTeX library to paint formulas.");
               }
            }
         } else if (axisTitle != null && strat != null) {
            // Text titles span the projected plot width; the painter rotates about the bounds'
            // top-left corner.
            titleBounds.x = left;
            titleBounds.width = right - left;
            p = strat.getRotationPoint();
            if (p == null) {
               p = new Point2D();
            }

            p.set(titleBounds.x, titleBounds.y);
            strat.setRotationPoint(p);
            Rectangle2D actBounds = strat.findBounds(g, titleBounds);
            // Left and right alignment override the x that findBounds returned; a centered title
            // keeps it.
            if (ts.getHorizontalAlignment() == Alignment.LEFT) {
               actBounds.x = left;
            } else if (ts.getHorizontalAlignment() == Alignment.RIGHT) {
               actBounds.x = right - actBounds.width;
            }

            Area fullArea = strat.getFullArea(g.getFontMetrics());
            layouter.setTitleArea(fullArea);
            layouter.setVisibleRange(titleBounds.y + actBounds.height, titleBounds.y + titleBounds.height);
            ShapePainter.paint(g, AxisTextPaintTags.TITLE, paintStyle.getPaintMode(AxisPaintTags.TITLE), fullArea, at.getFullStyle());
            strat.paint(g, actBounds);
            if (isContainer) {
               com.mapChartObject(at, AxisPaintTags.TITLE, actBounds);
               com.mapChartObject(at, AxisTextPaintTags.TITLE, actBounds);
            }
         }

      }
   }

   @Override
   protected Rectangle2D getActiveArea() {
      Projector projector = this.getChart().projector();
      projector.project(this.tempPoint.set(0.0D, 1.0D), this.tempPoint);
      double x1 = this.tempPoint.x;
      double y1 = this.tempPoint.y;
      projector.project(this.tempPoint.set(1.0D, 0.0D), this.tempPoint);
      double x2 = this.tempPoint.x;
      double y2 = this.tempPoint.y;
      return new Rectangle2D(x1, y1, x2 - x1, y2 - y1 + this.getHeight());
   }

   public double getHeight() {
      // Stays 0 until prepare has run with a chart attached.
      return this.preferredHeight;
   }

   @Override
   public Insets getPreferredInsets() {
      return new Insets((int)this.rightInset, (int)this.rightInset, 0, (int)this.rightInset);
   }

   public Axis2DX getStackAxis2DX() {
      return this.stackBaseAxis;
   }

   /**
    * Largest full height over all titles, or 0 with none. Unlike prepare, inline titles are not
    * reduced by the label band.
    */
   public int getTitleHeight(AbstractGraphics g) {
      List<AxisTitle> titles = this.getTitles();
      int hght = 0;

      for(int i = 0; i < titles.size(); ++i) {
         hght = Math.max(hght, this.getTitleHeight(g, titles.get(i)));
      }

      return hght;
   }

   @Override
   public AbstractAxisLabel[] getVisibleLabels() {
      return this.visibleLabels;
   }

   @Override
   protected Axis2D[] getZoomableAxes() {
      ArrayList<Axis2D> list = new ArrayList<>();
      if (this.getChart() == null) {
         return new Axis2D[0];
      } else {
         for(int i = 0; i < ((Chart2D)this.getChart()).getXAxes().length; ++i) {
            if (((Chart2D)this.getChart()).getXAxes()[i] instanceof Axis2DX && ((Chart2D)this.getChart()).getXAxes()[i].isZoomingEnabled()) {
               list.add(((Chart2D)this.getChart()).getXAxes()[i]);
            }
         }

         return list.toArray(new Axis2D[list.size()]);
      }
   }

   @Override
   public void prepare(AbstractGraphics g) {
      if (this.getChart() != null) {
         Graphics2DFallback.strategy.setHints(g, this.paintStyle.getRenderingHints());
         Rectangle2D bounds = this.getChart().getBounds();
         SimpleProjector2D proj2D = new SimpleProjector2D();
         proj2D.setProjectionArea(bounds);
         Color foreground = this.textStyle.getColor(AxisTextPaintTags.LABEL);
         if (foreground != null) {
            LinearLabelLayouter layouter = (LinearLabelLayouter)this.labelSettings.getLabelLayouter().clone();
            double maxHeight;
            if (layouter != null) {
               layouter.setVisibleRange(bounds.x, bounds.x + bounds.width);
               if (layouter instanceof MultiLevelLabelLayouter) {
                  MultiLevelLabelLayouter mlayouter = (MultiLevelLabelLayouter)layouter;
                  mlayouter.setAxisParams(super.axisOrientation, super.axisAlign);
                  AxisLabel[] lbls = this.collectTickLabels(g, layouter, proj2D, bounds, false);
                  mlayouter.prepare(lbls);
                  // For multi-level layouts the total height covers all rows, while maxLabelHeigth
                  // keeps only the tallest level; for other layouters both get the same value.
                  this.totalLabelHeigth = mlayouter.getPreferredHeight();
                  maxHeight = mlayouter.getMaxLevelLabelSize();
               } else {
                  layouter.prepare(this.collectTickLabels(g, layouter, proj2D, bounds, false));
                  maxHeight = layouter.getPreferredHeight();
                  this.totalLabelHeigth = maxHeight;
               }

               this.maxLabelHeigth = maxHeight;
               this.rightInset = Math.ceil(layouter.getPreferredWidth() * 0.5D);
            } else {
               this.totalLabelHeigth = 0.0D;
               this.maxLabelHeigth = 0.0D;
               this.rightInset = 0.0D;
            }

            // Example: labels of 20 with a label offset of 4 and outside ticks of length 5 give 20
            // + 8 + 5 = 33 before any title. A negative result from a negative offset is clamped
            // to 0 before the ticks are added.
            this.preferredHeight = this.totalLabelHeigth + 2.0D * (double)this.labelSettings.getLabelOffset();
            if (this.preferredHeight < 0.0D) {
               this.preferredHeight = 0.0D;
            }

            if (this.tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
               this.preferredHeight += (double)this.getTickLength();
            }
         } else if (this.tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
            this.preferredHeight = this.getTickLength();
         } else {
            this.preferredHeight = 0.0D;
         }

         List<AxisTitle> titles = this.getTitles();

         AxisTitle t;
         int i;
         // All titles get their default alignments before any is measured, because the inline
         // check in getTitleExtraHeight depends on those settings.
         for(i = 0; i < titles.size(); ++i) {
            t = titles.get(i);
            this.prepareTitle(g, t);
         }

         double maxTitleHeight = 0.0D;

         for(i = 0; i < titles.size(); ++i) {
            t = titles.get(i);
            maxTitleHeight = Math.max(maxTitleHeight, this.getTitleExtraHeight(g, t));
         }

         // Titles stack at the same place, so only the tallest extra height is added.
         this.preferredHeight += maxTitleHeight;
      }
   }

   public void setStackAxis2DX(Axis2DX axis) {
      this.stackBaseAxis = axis;
   }
}
