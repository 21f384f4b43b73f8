/*
 * Builds a TransformGraphics that wraps the given Graphics for transformed drawing.
 */
package galleNo;

import javax.microedition.lcdui.Graphics;

public final class TransformGraphicsFactory
{
	public static final TransformGraphics create( Graphics p_g )
	{
		return new TransformGraphics( p_g );
	}
}
