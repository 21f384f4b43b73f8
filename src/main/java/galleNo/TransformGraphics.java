package galleNo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TransformGraphics
{
	Graphics graphics;
	
	public TransformGraphics( Graphics p_g )
	{
		graphics	= p_g;
	}
	
	// DRAW WHOLE IMAGE, MAPPING THE NOKIA FLIP/ROTATE MODE TO A SPRITE TRANSFORM
	public final void drawImage( Image p_imgBuffer, int p_x, int p_y, int p_anchor, int p_mode )
	{
		// Only 8192 and 270 are remapped; any other mode is passed to drawRegion unchanged as the
		// transform.
		int transform	= p_mode;

		if( p_mode	== 8192 )
			transform	= 2;
		else if( p_mode == 270 )
			transform	= 6;

		graphics.drawRegion( p_imgBuffer, 0, 0, p_imgBuffer.getWidth(),  p_imgBuffer.getHeight(), transform, p_x, p_y, p_anchor );
	}
}
