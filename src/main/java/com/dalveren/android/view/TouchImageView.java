/*
 * Pinch gestures scale the image through a matrix, clamped between 1x and 4x. olcek holds the
 * total scale, so each gesture step applies only the ratio of the new scale to the old one.
 */
package com.dalveren.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * İki parmakla büyütülüp küçültülebilen ImageView. Tek dokunuş tıklama dinleyicisine ulaşır.
 */
public class TouchImageView extends ImageView {

	static final float EN_AZ_OLCEK = 1f, EN_COK_OLCEK = 4f;

	private final ScaleGestureDetector olcekAlgilayici;
	private final Matrix matris = new Matrix();
	private float olcek = EN_AZ_OLCEK;

	public TouchImageView(Context context) {
		super(context);
		olcekAlgilayici = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: at olcek 2, a factor of 3 gives 6, which is clamped to 4, so postScale
				// applies 2 around the fingers' focus point.
				float yeniOlcek = Math.max(EN_AZ_OLCEK, Math.min(olcek * detector.getScaleFactor(), EN_COK_OLCEK));
				if (getScaleType() != ScaleType.MATRIX) {
					// İlk büyütmede resmin o anki görünümünden devam edilir.
					matris.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				matris.postScale(yeniOlcek / olcek, yeniOlcek / olcek, detector.getFocusX(), detector.getFocusY());
				olcek = yeniOlcek;
				setImageMatrix(matris);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		olcekAlgilayici.onTouchEvent(event);
		// Multi-finger events are consumed, so a pinch never reaches the click listener.
		if (olcekAlgilayici.isInProgress() || event.getPointerCount() > 1) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
