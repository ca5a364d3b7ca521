/*
 * Loads, stamps and saves photos for the altimeter screen. drawAltitudeOnPhoto decodes the photo
 * file behind a uri and turns it upright from its EXIF orientation. It then draws the altitude
 * banner at the top, plus optional address, coordinate and date lines at the bottom, and returns
 * the stamped bitmap. drawWaterSign adds a scaled logo for non-premium users and reports its
 * height, so the bottom layout keeps the same spacing either way. saveImage writes a bitmap back
 * to a uri as JPEG and registers it with the media store, and convertToMutable is the
 * pre-Honeycomb path for getting a drawable copy.
 */
package com.rennenia.altimeter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.rennenia.altimeter.R;

import app.gpx.io.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.util.Date;

public class BitmapUtils {

    /**
     * Reads the image at uri, for showing it on screen.
     */
    public static Bitmap loadBitmap(Uri uri, Context context) throws IOException {
        // The stream is closed by try-with-resources; decodeStream returns null rather than
        // throwing when the data cannot be decoded as an image.
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(input);
        }
    }

    /**
     * Compresses to JPEG at quality 90 into memory first, so the target stream only receives a
     * complete encoded image. The bitmap is recycled afterwards, so callers must not draw or reuse
     * it after this returns. insertImage then adds the file at the uri's path to the media store,
     * with the app name as both title and description.
     */
    public static void saveImage(Context context,Bitmap photo, Uri photoUri)throws IOException{
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        byte[] image = bytes.toByteArray();
        try (OutputStream fOut = context.getContentResolver().openOutputStream(photoUri)) {
            fOut.write(image);
            fOut.flush();
        }
        photo.recycle();

        String name = context.getString(R.string.app_name);
        MediaStore.Images.Media.insertImage(context.getContentResolver(), photoUri.getPath(), name, name);

    }

    /**
     * Draws text into the decoded photo and returns it. altitudeText goes at the top, while
     * gpsLat, gpsLng and mGeocodeAddress feed the bottom lines only for premium users whose
     * preferences allow them. The uri must resolve to a file path, since both decoding and EXIF
     * reading go through getPath. All positions use a fixed 80-pixel margin, and boxes are inset
     * by half of it (40).
     */
    public static Bitmap drawAltitudeOnPhoto(Context context, Uri mPhotoUri, String altitudeText, String gpsLat, String gpsLng, String mGeocodeAddress) throws IOException {
        Bitmap photoCopy;
        File file = new File(mPhotoUri.getPath());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // RGB_565 stores two bytes per pixel instead of four, halving memory for large camera
        // photos at the cost of colour depth; dithering softens the banding this causes.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        // inMutable lets the Canvas below draw directly into the decoded bitmap. Older versions
        // decode an immutable bitmap and copy it through convertToMutable, and they keep the
        // decoded bitmap if that copy throws.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){//Android 3.0
            // decode bitmap with mutable config
            options.inMutable = true;
            photoCopy = BitmapFactory.decodeFile(file.getPath(), options);
        }
        else{
            photoCopy = BitmapFactory.decodeFile(file.getPath(), options);
            try{
                photoCopy = convertToMutable(photoCopy);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        ExifInterface ei = new ExifInterface(mPhotoUri.getPath());
        switch(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                // For ROTATE_90 the bitmap is only turned when it was decoded wider than tall, so
                // an image already stored in portrait is left alone. The 180 and 270 cases rotate
                // unconditionally, each replacing photoCopy with the bitmap createBitmap returns.
                if (photoCopy.getHeight() < photoCopy.getWidth()) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    photoCopy = Bitmap.createBitmap(photoCopy, 0, 0, photoCopy.getWidth(), photoCopy.getHeight(), matrix, true);
                }
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                photoCopy = Bitmap.createBitmap(photoCopy, 0, 0, photoCopy.getWidth(), photoCopy.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix = new Matrix();
                matrix.postRotate(270);
                photoCopy = Bitmap.createBitmap(photoCopy, 0, 0, photoCopy.getWidth(), photoCopy.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                break;
        }


        Canvas canvas = new Canvas(photoCopy);
        Paint textPaintBG = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaintBG.setColor(context.getResources().getColor(R.color.PhotoTextBgColor));
        textPaintBG.setDither(true);
        textPaintBG.setStyle(Paint.Style.FILL);
        Paint textPaintBGBottom = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaintBGBottom.setColor(context.getResources().getColor(R.color.PhotoTextBgColor));
        textPaintBGBottom.setDither(true);
        textPaintBGBottom.setStyle(Paint.Style.FILL);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        Paint textPaintBottom = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaintBottom.setColor(Color.WHITE);
        int textSize = 0;
        if (photoCopy.getWidth() > photoCopy.getHeight())

        {
            textSize = photoCopy.getHeight();
        } else

        {
            textSize = photoCopy.getWidth();
        }
        // calculate text size
        textPaint.setTextSize(
                (int) (textSize /20f));
        textPaintBottom.setTextSize(
                (int) (textSize /30f));
        Rect bounds = new Rect();
        Rect boundsBottom = new Rect();
        Rect boundsBottomBottom = new Rect();
        // The altitude baseline sits at 80 plus the measured text height, so the text top lands
        // near y = 80. Its background box runs from y 40 down to 40 below the baseline, and from
        // the left edge to 80 px past the end of the text.
        textPaint.getTextBounds(altitudeText, 0, altitudeText.length(), bounds);
        int x = 80;
        int y = 80 + bounds.height();
        String bottomTextToDisplayFirstLine = "";
        String bottomTextToDisplaySecondLine= "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each bottom line stays empty unless the user is premium and its preference (default
        // true) is on, and a null address also yields empty. An empty string later means that line
        // is skipped.
        if(AppPreferences.hasPremiumVersion(context) && prefs.getBoolean("add_location",true)){
            if(mGeocodeAddress != null){
                bottomTextToDisplayFirstLine = mGeocodeAddress;
            }else{
                bottomTextToDisplayFirstLine = "";
            }
        }
        if(AppPreferences.hasPremiumVersion(context) && prefs.getBoolean("add_gps_coordinates",true)){
            bottomTextToDisplaySecondLine = gpsLat+", "+gpsLng;
        }

        // Bounds are measured only for non-empty lines, and the other Rect stays at zero size, so
        // an absent line adds zero height in the layout below.
        if(!bottomTextToDisplayFirstLine.isEmpty()){
            textPaintBottom.getTextBounds(bottomTextToDisplayFirstLine, 0, bottomTextToDisplayFirstLine.length(), boundsBottom);
        }
        if(!bottomTextToDisplaySecondLine.isEmpty()){
            textPaintBottom.getTextBounds(bottomTextToDisplaySecondLine, 0, bottomTextToDisplaySecondLine.length(), boundsBottomBottom);
        }
        // Non-premium users always get the altitude banner; premium users get it only while
        // add_altitude (default true) is on.
        if(AppPreferences.hasPremiumVersion(context) && prefs.getBoolean("add_altitude",true)){
            canvas.drawRect(new Rect(0, 80 / 2, x + bounds.width() + 80, y + 80 / 2), textPaintBG);
            canvas.drawText(altitudeText, x, y, textPaint);
        }else if( !AppPreferences.hasPremiumVersion(context)){
            canvas.drawRect(new Rect(0, 80 / 2, x + bounds.width() + 80, y + 80 / 2), textPaintBG);
            canvas.drawText(altitudeText, x, y, textPaint);
        }




        // water sign

        float waterSignHeight = drawWaterSign(context, canvas, photoCopy, textSize);

        int hg = photoCopy.getHeight();
        int width = photoCopy.getWidth();


        // The logo height comes back even when no logo was drawn, so the box sits in the same
        // place for every user. The box ends 40 px above the image bottom, and y is hg - 40 - 0.8
        // times the logo height. With hg 4000 and a logo 428 px high, y is 3617, the box spans
        // 3577 to 3960 and its middle is 3768. The first line's baseline sits half its height
        // above the middle and the second a full height below it.
        if(!bottomTextToDisplayFirstLine.isEmpty() && !bottomTextToDisplaySecondLine.isEmpty()){
            y = (int)(hg - 80 / 2 - waterSignHeight + waterSignHeight*0.2);
            int maxWidth = boundsBottom.width()>boundsBottomBottom.width() ? boundsBottom.width(): boundsBottomBottom.width();
            canvas.drawRect(new Rect(0, y - 80 / 2, x + maxWidth + 80, hg - 80 / 2), textPaintBGBottom);

            int middlePoint = (y - 80/2 +(hg-80/2))/2;

            y = middlePoint - boundsBottom.height()/2;
            int yy = middlePoint + boundsBottomBottom.height();
            canvas.drawText(bottomTextToDisplayFirstLine, x, y, textPaintBottom);
            canvas.drawText(bottomTextToDisplaySecondLine, x, yy, textPaintBottom);

        }else if(!bottomTextToDisplayFirstLine.isEmpty()){
            y = (int)(hg - 80 / 2 - waterSignHeight + waterSignHeight*0.2);
            canvas.drawRect(new Rect(0, y - 80 / 2, x + boundsBottom.width() + 80, hg - 80 / 2), textPaintBGBottom);
            int middlePoint=(y - 80/2 +(hg-80/2))/2;
            y = middlePoint + boundsBottom.height()/2;
            canvas.drawText(bottomTextToDisplayFirstLine, x, y, textPaintBottom);
        }else if(!bottomTextToDisplaySecondLine.isEmpty()){
            y = (int)(hg - 80 / 2 - waterSignHeight + waterSignHeight*0.2);
            canvas.drawRect(new Rect(0, y - 80 / 2, x + boundsBottomBottom.width() + 80, hg - 80 / 2), textPaintBGBottom);
            int middlePoint = (y - 80/2 +(hg-80/2))/2;
            y = middlePoint + boundsBottomBottom.height()/2;
            canvas.drawText(bottomTextToDisplaySecondLine, x, y, textPaintBottom);
        }
        // Formats the current moment with the default locale's short date and time formats and
        // draws it right-aligned, 80 px from the right edge, with no box of its own. The
        // preference defaults to false, so it must be switched on.
        if(AppPreferences.hasPremiumVersion(context) && prefs.getBoolean("add_date_and_time",false)){
                Rect boundsDate = new Rect();
                Date date = new Date();
                String stringDate = DateFormat.getDateInstance(
                        DateFormat.SHORT).format(date);
                String stringTime = DateFormat.getTimeInstance(
                        DateFormat.SHORT).format(date);
                String string = stringDate + " " + stringTime;
                textPaintBottom.getTextBounds(string, 0, string.length(), boundsDate);
                x = 80;
                y = (int)(hg - 80 / 2 - waterSignHeight + waterSignHeight*0.2);

                int middlePoint=(y - 80/2 +(hg-80/2))/2;
                int drawPoint;
                // The baseline copies whichever bottom-line layout ran above, so the date shares a
                // row with the second line when both exist, or with the single line. With no
                // bottom text, the zero-size bounds put it on the box's middle.
                if(!bottomTextToDisplayFirstLine.isEmpty() && !bottomTextToDisplaySecondLine.isEmpty()){
                    drawPoint = middlePoint + boundsBottomBottom.height();
                }else if(!bottomTextToDisplayFirstLine.isEmpty()){
                    drawPoint = middlePoint + boundsBottom.height() / 2;
                }else if(!bottomTextToDisplaySecondLine.isEmpty()){
                    drawPoint = middlePoint + boundsBottomBottom.height() / 2;
                }else{
                    drawPoint = middlePoint + boundsBottomBottom.height();
                }
                y = drawPoint;
                canvas.drawText(string, width - x - boundsDate.width(), y, textPaintBottom);
        }


        return photoCopy;
    }


    /**
     * Scales the logo so its width is textSize/7 and keeps its aspect ratio. With textSize 3000
     * and a 500x500 logo, the scale is about 0.857 and the returned height about 428. For
     * non-premium users the logo is drawn 40 px in from the bottom-right corner, with bitmap
     * filtering for smoother scaling.
     */
    private static float drawWaterSign(Context context,Canvas canvas, Bitmap photoCopy, int textSize){
        Bitmap mark = BitmapFactory.decodeResource(context.getResources(), R.drawable.exa_mobile_logo_alpha);
        Matrix matrixWater = new Matrix();
        int markWidth = mark.getWidth();
        int markHeight = mark.getHeight();
        float markScall = (float)(textSize /7f)/(float)markWidth;
        float waterSignHeight = markHeight * markScall;
        if(!AppPreferences.hasPremiumVersion(context)){
            matrixWater.setScale(markScall, markScall);
            matrixWater.postTranslate(photoCopy.getWidth() - (float)markWidth*markScall - 80 / 2, photoCopy.getHeight() - (float)markHeight*markScall - 80 / 2);
            Paint paintWater = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(mark, matrixWater, paintWater);
        }
        return waterSignHeight;
    }

    /**
     * Copies the pixels of imgIn to a memory-mapped temp file, recycles imgIn to free its memory,
     * then creates a bitmap of the same size and config and copies the pixels back.
     * Bitmap.createBitmap(width, height, config) returns a mutable bitmap, which the Canvas needs.
     * On an IOException the stack trace is printed and the current imgIn reference is returned.
     */
    private static Bitmap convertToMutable(Bitmap imgIn)
    {
        try
        {
            //this is the file going to use temporally to save the bytes.
            // This file will not be a image, it will store the raw image data.
            File file = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "temp.tmp");

            //Open an RandomAccessFile
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            try {

            // get the width and height of the source bitmap.
            int width = imgIn.getWidth();
            int height = imgIn.getHeight();
            Bitmap.Config type = imgIn.getConfig();

            //Copy the byte to the file
            FileChannel channel = randomAccessFile.getChannel();
            // The mapping is rowBytes times height bytes, exactly the pixel data. It is rewound
            // before copying back, because copyPixelsToBuffer leaves its position at the end and
            // copyPixelsFromBuffer reads from the current position.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                    imgIn.getRowBytes()*height);
            imgIn.copyPixelsToBuffer(map);
            //recycle the source bitmap, this will be no longer used.
            imgIn.recycle();
            System.gc();// try to force the bytes from the imgIn to be released

            //Create a new bitmap to load the bitmap again. Probably the memory will be available.
            imgIn = Bitmap.createBitmap(width, height, type);
            ((Buffer) map).position(0);
            //load it back from temporary
            imgIn.copyPixelsFromBuffer(map);
            //close the temporary file and channel , then delete that also
            channel.close();
            } finally {
            // The finally block closes the file and deletes the temp file even when mapping or
            // copying throws, so it does not persist on external storage.
            randomAccessFile.close();

            // delete the temp file
            file.delete();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imgIn;
    }
}
