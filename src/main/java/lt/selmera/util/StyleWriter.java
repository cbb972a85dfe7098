/*
 * Serializes the styles of a chart view tree into line-oriented text. Each saveStyles method opens
 * a BufferedWriter and passes it to writeStyles. writeStyles walks from the container down through
 * nested views, chart objects, radar axes, pie slice metadata and series markers. At each node it
 * extends a path of segments made from getClassName, then "!", an index and "#". toPropertyString
 * turns each non-default local style entry under that path into a "path ;context;tag;attribute; =
 * value" line, and surface and contour series also write a palette line.
 */
package lt.selmera.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.font.TextAttribute;
import lt.selmera.chart.chart2D.axis.Axis2DRadar;
import lt.selmera.chart.chart2D.axis.RadarAxisSet;
import lt.selmera.chart.chart2D.series.ContourSeries;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart2D.series.SupplementalPieSeries;
import lt.selmera.chart.chart2D.series.SurfaceSeries;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.chart3D.series.Surface3DSeries;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Key;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.DecoratedView;
import lt.selmera.chart.view.LabelView;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.chart.view.ViewGrid;

public class StyleWriter extends StylePersistence
{
	/**
	 * Appends each color's packed RGB int followed by one space, then a newline, so two colors
	 * give two integers each trailed by a space; an empty array yields just "\n".
	 */
	private String paletteToString(Color[] p)
	{
		StringBuilder s=new StringBuilder();
		for (int i=0;i<p.length;i++)
		{
			s.append(p[i].getRGB());
			s.append(" ");
		}
		s.append("\n");
		return s.toString();
	}
	/**
	 * Entries are emitted in Hashtable enumeration order, which is unspecified, so line order can
	 * differ between runs; default keys, null values and attributes ending in color1 or color2 are
	 * all skipped.
	 */
	private String toPropertyString(Style style, String path)
	{
		Hashtable<Key, Object> table = style.getLocalStyle();
		StringBuffer sb = new StringBuffer(5000);

		Enumeration<Key> keys = table.keys();
		while (keys.hasMoreElements())
		{
			Key key = keys.nextElement();
			Object value = table.get(key);

			if (!style.isDefault(key) && value != null)
			{
				String line=null;
				if (!key.getAttribute().endsWith("color1")&&!key.getAttribute().endsWith("color2"))
				{
					// The prefix is built first; each value branch below appends a typed value, or
					// the line is dropped when no branch matches.
					line = String.format("%s ;%s;%s;%s; = ", path, style.getContext(), key.getTag(), key.getAttribute());
					if (value instanceof Color)
					{
						Color c = (Color) value;
						// Colors in the CMYK color space are written as their four components;
						// every other color is written as a single packed RGB int.
						if (c.getColorSpace() != null && c.getColorSpace() instanceof ColorSpaceCMYK)
						{
							float[] cmykc = c.getComponents(null);
							//CMYK paint
							if (cmykc.length == 4)
							{
								line = line + "java.awt.Color" + "[" + "cmyk;" + cmykc[0] + ";" + cmykc[1] + ";" + cmykc[2] + ";" + cmykc[3] + "]";
							}
						} else
						{
							line = line + "java.awt.Color" + "[" + c.getRGB() + "]";
						}
					} else if (value instanceof Font)
					{
						Font f = (Font) value;
						boolean ul=false;
						// Underline is true only when the attribute is present and equals
						// UNDERLINE_ON; fonts without the attribute are written with false.
						if (f.getAttributes().containsKey(TextAttribute.UNDERLINE)){
							ul=TextAttribute.UNDERLINE_ON==(Integer)f.getAttributes().get(TextAttribute.UNDERLINE);
						}
						// The written font fields are name, style flags, point size and the
						// underline flag, each ending with ";".
						line = line + "java.awt.Font" + "[" + f.getFontName() + ";" + f.getStyle() + ";" + f.getSize() + ";"+(ul)+";]";
					} else if (value instanceof PaintMode)
					{
						line = line + PaintMode.class.getName() + "[" + value.toString() + "]";
					}
					else if ((line.contains("background") || line.contains("foreground")))
					{
						// The contains test runs over the whole assembled line, so it matches when
						// the path, context, tag or attribute holds either word; such values are
						// written as a NULL marker instead of their content.
						line = line + Object.class.getName() + "[" + "NULL" + "]";
					} else
					{
						// Any other value type is not written at all.
						line = null;
					}
					if (line != null)
					{
						sb.append(line);
						sb.append("\n");
					}
				}

			}
		}
		return sb.toString();
	}

	/**
	 * Writes the styles of the container and of its view tree.
	 */
	private void writeStyles(BufferedWriter bw, ViewContainer viewContainer, String path, int cnt)
		throws IOException
	{
		// A null container produces no output.
		if (viewContainer == null)
		{
			return;
		}
		
		// The container is always the root segment with index 0, and every deeper path starts with
		// it.
		String parentPath=getClassName(viewContainer)+"!0#";
		
		if (viewContainer instanceof JChartPanel)
		{
			// A JChartPanel's own style is written before anything from its view tree.
			writeStyles(parentPath, bw, ((JChartPanel) viewContainer).style);
		}
		
		// The root view always gets index 0.
		writeStyles(parentPath, bw, viewContainer.getView(),path,0);
	}

	/**
	 * Writes the styles of the view and, recursively, of its child views and chart objects.
	 */
	private void writeStyles(String parentPath, BufferedWriter bw, View view, String path, int cnt)
		throws IOException
	{
		if (view==null)
		{
			return;
		}
		
		// LabeledChart and DecoratedView are exclusive, but the checks after them are separate
		// ifs, so a view matching several types is written once per matching branch.
		if (view instanceof LabeledChart)
		{
			LabeledChart labeledChart=(LabeledChart) view;
			
			String parentPath1=parentPath+getClassName(view)+"!"+cnt+"#";


			writeStyles(parentPath1, bw,labeledChart.style);

			Enumeration<lt.selmera.chart.engine.View> cviews = labeledChart.getViews();
			while (cviews.hasMoreElements())
			{
				// Children of labeled and decorated views all get index 0, so siblings of the same
				// class share one path.
				writeStyles(parentPath1,bw, cviews.nextElement(),path,0);
			}
		} 
		else if (view instanceof DecoratedView)
		{
			DecoratedView decoratedView=(DecoratedView) view;
			
			String parentPath1=parentPath+getClassName(view)+"!"+cnt+"#";

			writeStyles(parentPath1, bw,decoratedView.style);
			
			Enumeration<View> cviews = decoratedView.getViews();
			while (cviews.hasMoreElements())
			{
				writeStyles(parentPath1,bw, cviews.nextElement(),path,0);
			}
		}
		
		if (view instanceof LabelView){
			LabelView label=(LabelView) view;
			String context=parentPath+getClassName(view)+"!"+cnt+"#";
			writeStyles(context, bw, label.style);
		}
		if (view instanceof ViewGrid){
			ViewGrid p=(ViewGrid) view;
			String context=parentPath+getClassName(p)+"!"+cnt+"#";
			writeStyles(context, bw, p.style);
			
			Enumeration<View> cviews = p.getViews();
			
			// Grid children are numbered 0, 1, 2 in enumeration order, so their paths depend on
			// that order.
			int i=0;
			while(cviews.hasMoreElements()){
				writeStyles(context,bw,cviews.nextElement(),path,i++);
			}
		}
		if (view instanceof AbstractLegend){
			AbstractLegend p=(AbstractLegend) view;
			
			String context=parentPath+getClassName(p)+"!"+cnt+"#";
			
			writeStyles(context, bw, p.style);
		}
		
		if (view instanceof MultiSeriesChartBase)
		{
			MultiSeriesChartBase chart = (MultiSeriesChartBase) view;
			
			String context=parentPath+getClassName(chart)+"!"+cnt+"#";
			writeStyles(context, bw, chart.style);
			
			
			List<ChartObject> objects=chart.getObjects();
			
			Map<Class, Integer> classMap=null;
			
			
			
			if (objects!=null)
			{
				// classMap counts chart objects per concrete class, so indexes are per class
				// rather than per list position.
				classMap=new HashMap<Class,Integer>();
				for (ChartObject co : objects)
				{
					if (co instanceof AbstractChartObject){
						AbstractChartObject aco = (AbstractChartObject) co;
						//create ident for class
						
						Integer idx=0;
						// For objects of classes A, A, B in that order, idx becomes 0, then 1,
						// then 0 for B.
						if (classMap.containsKey(aco.getClass())){
							idx=classMap.get(aco.getClass())+1;
						}
						classMap.put(aco.getClass(), idx);
						
						String context1=context+getClassName(co)+"!"+idx+"#";
						
						writeStyles(context1, bw, aco.style);
						
						if (aco instanceof RadarAxisSet){
							RadarAxisSet ras=(RadarAxisSet) aco;
							// The chart view's class name with index 0 is inserted between the
							// axis set and its axes, and the axes are then numbered in getAxes
							// order.
							String context2=context1+getClassName(view)+"!"+0+"#";
							
							int i=0;
							
							for (Axis2DRadar ra:ras.getAxes()){
								String context3=context2+getClassName(ra)+"!"+i+"#";
								
								writeStyles(context3, bw, ra.style);
								i++;
							}
							
						}
						
						if (aco instanceof PieSeries){
							PieSeries pie=(PieSeries) aco;
							
							// One style lookup is made per legend entry; slices whose metadata has
							// no style are skipped, which leaves gaps in the written indexes.
							int len=pie.createLegendEntries().length;
							for (int i=0;i<len;i++){
								if (pie.getMetaDataModel()!=null){
									Styles s = (Styles) SeriesHelper.getMetaData(pie.getMetaDataModel(),
								    		pie.getDataModel(), DataColumnType.STYLE, i);
									if (s!=null){
										String context2=context1+getClassName(pie.getMetaDataModel())+"!"+i+"#";
										writeStyles(context2, bw, s.getStyle());
									}
								}
							}
						} else if (aco instanceof SupplementalPieSeries){
							SupplementalPieSeries pie=(SupplementalPieSeries) aco;
							// A supplemental pie reads slice styles from its main series, so those
							// styles are written again under the supplemental series' path.
							PieSeries mainPie = pie.getMainSeries();
							
							int len=mainPie.createLegendEntries().length;
							for (int i=0;i<len;i++){
								if (mainPie.getMetaDataModel()!=null){
									Styles s = (Styles) SeriesHelper.getMetaData(mainPie.getMetaDataModel(),
								    		mainPie.getDataModel(), DataColumnType.STYLE, i);
									if (s!=null){
										String context2=context1+getClassName(mainPie.getMetaDataModel())+"!"+i+"#";
										writeStyles(context2, bw, s.getStyle());
									}
								}
							}
						}
						else if (aco instanceof Pie3DSeries){
							Pie3DSeries pie=(Pie3DSeries) aco;
							int len=pie.createLegendEntries().length;
							for (int i=0;i<len;i++){
								if (pie.getMetaDataModel()!=null){
									Styles s = (Styles) SeriesHelper.getMetaData(pie.getMetaDataModel(),
								    		pie.getDataModel(), DataColumnType.STYLE, i);
									if (s!=null){
										String context2=context1+getClassName(pie.getMetaDataModel())+"!"+i+"#";
										writeStyles(context2, bw, s.getStyle());
									}
								}
							}
						}
						else if (aco instanceof SurfaceSeries){
							SurfaceSeries c=(SurfaceSeries) aco;
							Color[] p = c.getPaletteCopy();
							// Gives "path ;pallete;3 " followed by three RGB ints and a newline
							// for a three-color palette; the length lets a reader know how many
							// values follow.
							bw.write(context1+" ;pallete;"+p.length+" "+paletteToString(p));
						}
						else if (aco instanceof Surface3DSeries){
							Surface3DSeries c=(Surface3DSeries) aco;
							Color[] p = c.getPaletteCopy();
							bw.write(context1+" ;pallete;"+p.length+" "+paletteToString(p));
						}
						else if (aco instanceof ContourSeries){
							ContourSeries c=(ContourSeries) aco;
							Color[] p = c.getPaletteCopy();
							bw.write(context1+" ;pallete;"+p.length+" "+paletteToString(p));
						}
						
						if (aco instanceof MarkerDecorableSeries){
							MarkerDecorableSeries mds=(MarkerDecorableSeries) aco;
							
							List<MarkerEntry> markers = mds.getMarkers();
							
							// Markers are visited in list order, but only AbstractMarker instances
							// have a style to write.
							for (MarkerEntry me:markers){
								Marker m = me.getMarker();
								
								if (m instanceof AbstractMarker){
									AbstractMarker am=(AbstractMarker) m;
									// The segment index is the marker's vertical alignment rather
									// than its position, so two markers with the same alignment
									// produce the same path.
									String context2=context1+getClassName(m)+"!"+me.getVerticalAlignment()+"#";
									
									writeStyles(context2, bw, am.style);
								}
							}
						}
						
						
					}
				}
			}
		} 

	}
	
	private void writeStyles(String parentPath, BufferedWriter bw,  Style style)
	throws IOException
	{
		// Writes whatever toPropertyString returns, which is empty when the style has no
		// qualifying entries.
		bw.write(toPropertyString(style,parentPath));
	}

	public void saveStyles(OutputStream os, ViewContainer viewContainer)
	{
		try 
		{
			// OutputStreamWriter uses the platform default charset, and closing bw also closes the
			// caller's stream.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
			writeStyles(bw,viewContainer,"",0);
			bw.close();
		} catch (IOException e) 
		{
			// I/O errors are printed and not rethrown, so callers get no signal that output is
			// incomplete.
			e.printStackTrace();
		}
	}

	

	public void saveStyles(String file, ViewContainer viewContainer)
	{
		try 
		{
			File f = new File(file);
			// FileWriter creates or truncates the file and uses the platform default charset; the
			// finally block closes it even when writing fails.
			BufferedWriter bw = new BufferedWriter(new FileWriter(f));
			try
			{
				writeStyles(bw,viewContainer,"",0);
			} finally
			{
				bw.close();
			}
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	
}
