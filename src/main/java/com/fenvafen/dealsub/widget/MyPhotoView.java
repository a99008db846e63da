/*
 * Sets a bitmap, then calls the attacher's update() so zooming and bounds follow the new image.
 */
package com.fenvafen.dealsub.widget;

import android.content.Context;
import android.graphics.Bitmap;

import uk.co.senab.photoview.PhotoView;

public class MyPhotoView extends PhotoView {

	public MyPhotoView(Context context) {
		super(context);
	}
	
	public void setImage(Bitmap bitmap){
		super.setImageBitmap(bitmap);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

}
