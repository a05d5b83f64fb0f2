/*
 * Renders a map marker bitmap at runtime: a filled circle 48 dp across, coloured by ColorResolver
 * from the Performance tier, with an optional centred white label drawn on top.
 */
package meteor.test.and.grade.internet.connection.speed.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptor;

import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.utils.ColorResolver;

/**
 * Draws the map's result markers: a disc in the colour of the result's rating with its title.
 */
public class MarkerUtils {
    public final Context context;

    public MarkerUtils(Context context) {
        this.context = context;
    }

    public BitmapDescriptor createMarkerIcon(String title, Performance performance) {
        // Converts 48 dp to pixels; at density 2.0 the bitmap is 96 px square, the circle's radius
        // 48 px and the label 24 px tall.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Depends on ColorResolver.init having run earlier; a null performance gives the gray
        // colour.
        paint.setColor(ColorResolver.INSTANCE.getColorForPerformance(performance));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (title != null) {
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size / 4f);
            // The baseline sits size/12 below the centre so the text, a quarter of the size tall,
            // appears vertically centred; at 96 px that is 8 px down.
            canvas.drawText(title, size / 2f, size / 2f + size / 12f, paint);
        }
        return new BitmapDescriptor(bitmap);
    }
}
