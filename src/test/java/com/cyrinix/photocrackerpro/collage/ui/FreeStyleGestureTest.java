package com.cyrinix.photocrackerpro.collage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.MotionEvent;

import com.cyrinix.photocrackerpro.collage.ui.MultiTouchController.PointInfo;
import com.cyrinix.photocrackerpro.collage.ui.MultiTouchController.PositionAndScale;
import com.cyrinix.photocrackerpro.collage.utils.RandomImageDescription;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Free-style photos follow the fingers: one drags the topmost photo, two pinch and twist it. */
@RunWith(RobolectricTestRunner.class)
public class FreeStyleGestureTest {

    /** The photos and callbacks as GridImagesViewRandom has them (uniform scale and rotation). */
    static class Photos implements MultiTouchController.MultiTouchObjectCanvas<MultiTouchEntity> {
        final List<ImageEntity> photos = new ArrayList<>();

        public MultiTouchEntity getDraggableObjectAtPoint(PointInfo p) {
            for (int i = photos.size() - 1; i >= 0; i--)
                if (photos.get(i).containsPoint(p.getX(), p.getY())) return photos.get(i);
            return null;
        }
        public boolean pointInObjectGrabArea(PointInfo p, MultiTouchEntity o) { return false; }
        public void getPositionAndScale(MultiTouchEntity o, PositionAndScale out) {
            out.set(o.getCenterX(), o.getCenterY(), true, (o.getScaleX() + o.getScaleY()) / 2, false,
                    o.getScaleX(), o.getScaleY(), true, o.getAngle());
        }
        public boolean setPositionAndScale(MultiTouchEntity o, PositionAndScale pos, PointInfo p) {
            return ((ImageEntity) o).setPos(pos);
        }
        public void selectObject(MultiTouchEntity o, PointInfo p) {
            if (o != null && photos.remove(o)) photos.add((ImageEntity) o);
        }
    }

    private final Photos canvas = new Photos();
    private final MultiTouchController<MultiTouchEntity> controller = new MultiTouchController<>(canvas);

    private ImageEntity photo(float rotates, float scales, float movesX, float movesY) {
        ImageEntity e = new ImageEntity(null, Resources.getSystem());
        e.setInitMatrix(new RandomImageDescription(rotates, scales, movesX, movesY, 1f), 1000, 1000);
        canvas.photos.add(e);
        return e;
    }

    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        controller.onTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void oneFingerDragsTheTopmostPhotoUnderItWithinTheCollage() {
        ImageEntity below = photo(0, 0.5f, 0, 0);
        ImageEntity turned = photo(45, 0.3f, 0, 0);
        // (630, 630) is on the lower, square photo but beside the turned one
        assertFalse(turned.containsPoint(630, 630));
        assertTrue(below.containsPoint(630, 630));
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_MOVE, 600, 450);
        assertEquals(600, turned.getCenterX(), 0.01f);
        assertEquals(450, turned.getCenterY(), 0.01f);
        assertEquals(500, below.getCenterX(), 0.01f);
        touch(MotionEvent.ACTION_MOVE, 1200, 450); // the centre would leave the collage: refused
        assertEquals(600, turned.getCenterX(), 0.01f);
        touch(MotionEvent.ACTION_UP, 1200, 450);
    }

    @Test
    public void twoFingersScaleAndTurnThePhotoAboutTheirMidpoint() {
        ImageEntity p = photo(0, 0.5f, 0, 0);
        touch(MotionEvent.ACTION_DOWN, 400, 500);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 500, 500, 500);
        // the fingers move apart to twice the distance, turned a quarter, midpoint moved by (50, 0)
        touch(MotionEvent.ACTION_MOVE, 500, 400, 500, 600);
        assertEquals(1f, p.getScaleX(), 0.001f);
        assertEquals(Math.PI / 2, p.getAngle(), 0.001);
        // the centre was 50 right of the fingers' midpoint; it is now 100 below the new one
        assertEquals(500, p.getCenterX(), 0.01f);
        assertEquals(600, p.getCenterY(), 0.01f);
        assertTrue(p.containsPoint(500, 400));
    }
}
