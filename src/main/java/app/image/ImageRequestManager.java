/*
 * Glide request manager whose builders and default options use the app's narrowed subclasses.
 * setRequestOptions turns any plain RequestOptions into ImageRequestOptions. as creates
 * ImageRequestBuilder, and the superclass's load and as-type methods go through it, so their
 * results can be cast.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(com.bumptech.glide.Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Options already of type ImageRequestOptions are stored as given. Any other options are
     * merged into a fresh ImageRequestOptions via apply, so the stored defaults keep the narrowed
     * type.
     */
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof app.image.ImageRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new app.image.ImageRequestOptions().apply(requestOptions));
        }
    }

    /**
     * This is the single point where builders are made; every cast in the methods below depends on
     * it returning ImageRequestBuilder.
     */
    @Override
    public ImageRequestBuilder as(Class resourceClass) {
        return new ImageRequestBuilder(this.glide, this, resourceClass, this.context);
    }

    @Override
    public ImageRequestBuilder load(Integer resourceId) {
        return (ImageRequestBuilder) super.load(resourceId);
    }

    @Override
    public ImageRequestBuilder load(Object model) {
        return (ImageRequestBuilder) super.load(model);
    }

    @Override
    public ImageRequestBuilder asGif() {
        return (ImageRequestBuilder) super.asGif();
    }

    @Override
    public ImageRequestBuilder asDrawable() {
        return (ImageRequestBuilder) super.asDrawable();
    }

    @Override
    public ImageRequestBuilder asBitmap() {
        return (ImageRequestBuilder) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder load(String string) {
        return (ImageRequestBuilder) super.load(string);
    }
}
