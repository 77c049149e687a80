package device;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device's back camera under Robolectric (registered in robolectric.properties).
 * On top of Robolectric's camera it zooms (up to 4x), reports a successful focus, takes a real
 * JPEG: a plain gray frame of the current picture size, and, like a device, serves one open at a
 * time: a second open fails until the first camera is released.
 */
@Implements(Camera.class)
public class ShadowBackCamera extends ShadowCamera {
    // The camera held open, and the application (one per test) that opened it.
    private static Camera held;
    private static Application heldBy;

    @RealObject private Camera realCamera;

    @Implementation
    protected static Camera open(int cameraId) {
        if (held != null && heldBy == RuntimeEnvironment.getApplication()
                && !((ShadowCamera) Shadow.extract(held)).isReleased()) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        held = ShadowCamera.open(cameraId);
        heldBy = RuntimeEnvironment.getApplication();
        return held;
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("zoom-supported") == null) {
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", 3);
            parameters.set("zoom-ratios", "100,200,300,400");
            parameters.set("zoom", 0);
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(true, realCamera);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            Camera.Size size = getParameters().getPictureSize();
            Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, picture);
            jpeg.onPictureTaken(picture.toByteArray(), realCamera);
        }
    }
}
