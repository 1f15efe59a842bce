/*
 * Sizes the camera preview and the card frame before drawing. On each pre-draw pass it fits the
 * preview layout to the camera preview's aspect ratio and cancels the draw until the size matches.
 * It then removes itself, computes a centered card frame from fixed margin ratios, and posts
 * ScanCardLayoutRunnable to align the overlay to that frame. It needs previewSize to be set and
 * the preview container to have been laid out.
 */
package com.ixrerex.netswipe.sdk;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ixrerex.netswipe.sdk.util.DisplayUtils;
import com.ixrerex.netswipe.sdk.util.log.AppLogger;

class ScanCardLayoutListener
  implements ViewTreeObserver.OnPreDrawListener
{
  final ScanCardActivity activity;
  
  ScanCardLayoutListener(ScanCardActivity activity)
  {
    this.activity = activity;
  }
  
  public boolean onPreDraw()
  {
    // Without a preview size nothing can be computed, so the draw goes ahead and the listener
    // stays registered.
    if (this.activity.previewSize == null) {
      return true;
    }
    ViewGroup.MarginLayoutParams previewParams = (ViewGroup.MarginLayoutParams)this.activity.previewLayout.getLayoutParams();
    if ((this.activity.previewContainer.getWidth() > 0) && (this.activity.previewContainer.getHeight() > 0))
    {
      int frameWidth;
      int frameHeight;
      // first fit the preview to the camera aspect ratio, then size the card frame inside it
      if (this.activity.mRotationManager.isPortrait())
      {
        // In portrait the preview width maps onto the height. For example, a 1080 wide container
        // and a 1280x720 preview give a height of 1080*1280/720 = 1920.
        if (previewParams.height != (int)((float)this.activity.previewContainer.getWidth() * this.activity.previewSize.width / this.activity.previewSize.height))
        {
          previewParams.height = ((int)((float)this.activity.previewContainer.getWidth() * this.activity.previewSize.width / this.activity.previewSize.height));
          previewParams.width = this.activity.previewContainer.getWidth();
          if (previewParams.height > this.activity.previewContainer.getHeight())
          {
            // A preview taller than its container gets equal negative top and bottom margins so it
            // stays centered. For example, a 1700 tall container and a height of 1920 give
            // (1700-1920)/2 = -110 before DisplayUtils converts it.
            int margin = (int)DisplayUtils.convertDimension(this.activity, (this.activity.previewContainer.getHeight() - previewParams.height) / 2);
            previewParams.setMargins(0, margin, 0, margin);
          }
          this.activity.previewLayout.setLayoutParams(previewParams);
          AppLogger.debug("ScanCardActivity", "new layoutParams width=" + previewParams.width + " height=" + previewParams.height);
          // Returning false cancels this draw, and the next pass checks the new size again.
          return false;
        }
        // The size now matches, so the listener leaves the preview layout's observer and computes
        // the frame on this pass.
        this.activity.previewLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        // The frame sits inside three quarters of the width. With a width of 1080, marginX = 72
        // and marginY = (int)(810*0.138) = 111, so the frame is 936 x 588.
        int marginX = (int)(this.activity.previewLayout.getWidth() * 0.0675D);
        int marginY = (int)(this.activity.previewLayout.getWidth() * 0.75F * 0.138D);
        frameWidth = this.activity.previewLayout.getWidth() - 2 * marginX;
        frameHeight = (int)(this.activity.previewLayout.getWidth() * 0.75F - 2 * marginY);
      }
      else
      {
        // In landscape with portrait support, the height follows the width. For example, a 1920
        // wide container and a 1280x720 preview give 1920*720/1280 = 1080.
        if ((this.activity.mRotationManager.supportsPortrait()) && (previewParams.height != (int)((float)this.activity.previewContainer.getWidth() * this.activity.previewSize.height / this.activity.previewSize.width)))
        {
          previewParams.height = ((int)((float)this.activity.previewContainer.getWidth() * this.activity.previewSize.height / this.activity.previewSize.width));
          previewParams.width = this.activity.previewContainer.getWidth();
          this.activity.previewLayout.setLayoutParams(previewParams);
          AppLogger.debug("ScanCardActivity", "new layoutParams width=" + previewParams.width + " height=" + previewParams.height);
          return false;
        }
        // Without portrait support, the width follows the container height instead.
        if ((!this.activity.mRotationManager.supportsPortrait()) && (previewParams.width != (int)((float)this.activity.previewContainer.getHeight() * this.activity.previewSize.width / this.activity.previewSize.height)))
        {
          previewParams.width = ((int)((float)this.activity.previewContainer.getHeight() * this.activity.previewSize.width / this.activity.previewSize.height));
          previewParams.height = this.activity.previewContainer.getHeight();
          this.activity.previewLayout.setLayoutParams(previewParams);
          AppLogger.debug("ScanCardActivity", "new layoutParams width=" + previewParams.width + " height=" + previewParams.height);
          return false;
        }
        this.activity.previewLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        // This mirrors the portrait math with the height as the base. A height of 1080 gives a
        // base of 1440, marginX = 97 and marginY = 149, so the frame is 1246 x 782.
        int marginX = (int)(this.activity.previewLayout.getHeight() / 0.75F * 0.0675D);
        int marginY = (int)(this.activity.previewLayout.getHeight() * 0.138D);
        frameHeight = this.activity.previewLayout.getHeight() - 2 * marginY;
        frameWidth = (int)(this.activity.previewLayout.getHeight() / 0.75F - 2 * marginX);
      }
      RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
      frameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      this.activity.cardFrame.setLayoutParams(frameParams);
      // Alignment is posted rather than run here, so it happens after this pre-draw pass has set
      // the frame's new params.
      this.activity.uiHandler.post(new ScanCardLayoutRunnable(this));
    }
    // This is also reached when the container has no size yet. The listener then stays registered
    // and tries again on a later pass.
    return true;
  }
}
