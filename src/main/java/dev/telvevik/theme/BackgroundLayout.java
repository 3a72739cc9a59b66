/*
 * Computes where a background image is placed and how large it is within the viewport, from the
 * fit mode, zoom and alignment percentages in the options.
 */
package dev.telvevik.theme;

public record BackgroundLayout(int x,int y,int width,int height){
    public static BackgroundLayout calculate(int viewportWidth,int viewportHeight,int imageWidth,int imageHeight,BackgroundOptions options){
        if(viewportWidth<=0||viewportHeight<=0||imageWidth<=0||imageHeight<=0) throw new IllegalArgumentException("Invalid image dimensions");
        // For example, a 320x240 viewport and a 640x360 image under COVER give a scale of max(0.5,
        // 0.667), a width of ceil(426.67) = 427 and a height of 240 at zoom 100. With horizontal
        // 50, x = round(-53.5) = -53.
        double scale=switch(options.fit()){
            case COVER -> Math.max(viewportWidth/(double)imageWidth,viewportHeight/(double)imageHeight);
            case CONTAIN -> Math.min(viewportWidth/(double)imageWidth,viewportHeight/(double)imageHeight);
            // TILE scales each tile to 256 pixels wide, and STRETCH ignores the image size,
            // filling the viewport before zoom.
            case TILE -> 256.0/imageWidth;
            case STRETCH -> 1.0;
        };
        var width=(int)Math.ceil((options.fit()==BackgroundOptions.Fit.STRETCH?viewportWidth:imageWidth*scale)*options.zoom()/100.0);
        var height=(int)Math.ceil((options.fit()==BackgroundOptions.Fit.STRETCH?viewportHeight:imageHeight*scale)*options.zoom()/100.0);
        var x=(int)Math.round((viewportWidth-width)*options.horizontal()/100.0);
        var y=(int)Math.round((viewportHeight-height)*options.vertical()/100.0);
        return new BackgroundLayout(x,y,width,height);
    }
}
