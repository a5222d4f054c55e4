/*
 * Shows an offscreen image whose path is the first text of child 0. If the render context lacks
 * that image, a LinkLoader fetches it, and meanwhile the first text of child 2 is shown when the
 * context has it. consume records the loader's result, and the next render switches to the loaded
 * path, or on failure to the second text of child 2. Child 3 supplies the fixed-point draw offset,
 * child 4 the transparency flag, and child 1 receives the image size.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageWidget
extends ChildContainer implements ImageConsumer {
	// 0: idle, 2: loading, 3: loaded, -1: failed
	private int state = 0;
	private String imagePath = "";
	private OffscreenBuffer image;
	private LinkLoader loader;

	ImageWidget() {
		super(5);
		super.children[0] = new TextArray(this);
		super.children[1] = new Vec2fField(0, 0, null);
		super.children[2] = new TextArray(this);
		super.children[3] = new Vec2fField(0, 0, this);
		super.children[4] = new BoolField(false, this);
	}

	final void attach(RenderContext ctx) {
		dirty = true;
	}

	final void detach(RenderContext ctx) {
		if (image != null) {
			image.release();
			image = null;
			OffscreenBuffer.clearPool();
		}
		if (loader != null) {
			loader.cancel();
			loader = null;
		}
	}

	final boolean render(RenderContext ctx, Rect dirtyRect, boolean force) {
		String path, alternate;
		// The path is re-read only while dirty and only acted on when it differs; detach frees the
		// old buffer and cancels any pending loader first.
		if (dirty && !(path = ((TextArray) super.children[0]).getItem(0)).equals(imagePath)) {
			detach(null);
			if ((imagePath = path).length() != 0) {
				if (!ctx.hasImage(path)) {
					state = 2;
					loader = new LinkLoader(path, this, ctx);
					// state is checked again because consume may already have changed it while the
					// loader was being built.
					if (state == 2 && (alternate = ((TextArray) super.children[2]).getItem(0)).length() != 0 && ctx.hasImage(alternate)) {
						imagePath = alternate;
					}
				}
			}
		}
		boolean changed = consumeDirty(force);
		if (loader != null) {
			// detach clears both loader and image, so the block below rebuilds the buffer from the
			// chosen path on this same render.
			if (state == -1) {
				imagePath = loader.path;
				if ((alternate = ((TextArray) super.children[2]).getItem(1)).length() != 0 && ctx.hasImage(alternate)) {
					imagePath = alternate;
				}
				detach(null);
			} else if (state == 3) {
				imagePath = loader.path;
				detach(null);
			}
		}
		if (image == null) {
			imagePath.endsWith("png");
			image = OffscreenBuffer.create(ctx, imagePath);
			((Vec2fField) super.children[1]).setValue(image.width << 16, image.height << 16);
			changed = true;
		}
		if (changed) {
			int x = ((Vec2fField) super.children[3]).x >> 16;
			int y = ((Vec2fField) super.children[3]).y >> 16;
			image.setTransparent(((BoolField) super.children[4]).value);
			image.setOffset(x, y);
			ctx.setBuffer(image);
		}
		return changed;
	}

	public final void onChanged(Child child) {
		dirty = true;
	}

	/**
	 * A null image marks the load as failed.
	 */
	public final void consume(Image image) {
		state = (image != null ? 3 : -1);
	}
}
