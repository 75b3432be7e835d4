import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashCanvas extends Canvas {

	Image logoImage;  

	public void paint(Graphics g) {
		if (logoImage != null) {
			//fill the screen with the colour of the top left pixel in the image
			int[] pixel = new int[1];
			logoImage.getRGB(pixel, 0, 1, 0, 0, 1, 1);
			g.setColor(pixel[0]);
			g.fillRect(0,0,getWidth(), getHeight());

			//draw the image to the centre of the screen
			g.drawImage(logoImage, getWidth()/2, getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	// shows the numbered logo images one after another until the next one is missing
	public void runLogoAnimation() {
		final int delay = 1000; //ms between frames
		final String basename = "/res/StartLogo"; //base filename for images
		
		setFullScreenMode(true);

		// Loads /res/StartLogo1, StartLogo2 and so on (plus Constants.text and .png) one per
		// second; the loop ends only when a load or sleep throws.
		try {
			int i=1;
			while(true){
				logoImage=Image.createImage(basename +i+Constants.text+ ".png");
			
			repaint();
			
			// serviceRepaints makes the frame paint before the thread sleeps.
			serviceRepaints();
			
				Thread.sleep(delay);
				i++;
			}	
		} catch (Exception e) {}
	}

	
	
	
	 	SplashCanvas() {
		
	}
	
}
