/* Stand-in for achartengine's org.achartengine.renderer.XYSeriesRenderer (not served by any registry here): the renderer of one x/y series. */
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
}
