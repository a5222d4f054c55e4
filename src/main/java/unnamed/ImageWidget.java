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

	final void attach(RenderContext rc1) {
		dirty = true;
	}

	final void detach(RenderContext rc1) {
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

	final boolean render(RenderContext rc1, Rect r1, boolean b1) {
		String s1, s2;
		if (dirty && !(s1 = ((TextArray) super.children[0]).getItem(0)).equals(imagePath)) {
			detach(null);
			if ((imagePath = s1).length() != 0) {
				if (!rc1.hasImage(s1)) {
					state = 2;
					loader = new LinkLoader(s1, this, rc1);
					if (state == 2 && (s2 = ((TextArray) super.children[2]).getItem(0)).length() != 0 && rc1.hasImage(s2)) {
						imagePath = s2;
					}
				}
			}
		}
		boolean b3 = consumeDirty(b1);
		if (loader != null) {
			if (state == -1) {
				imagePath = loader.path;
				if ((s2 = ((TextArray) super.children[2]).getItem(1)).length() != 0 && rc1.hasImage(s2)) {
					imagePath = s2;
				}
				detach(null);
			} else if (state == 3) {
				imagePath = loader.path;
				detach(null);
			}
		}
		if (image == null) {
			imagePath.endsWith("png");
			image = OffscreenBuffer.create(rc1, imagePath);
			((Vec2fField) super.children[1]).setValue(image.width << 16, image.height << 16);
			b3 = true;
		}
		if (b3) {
			int x = ((Vec2fField) super.children[3]).x >> 16;
			int y = ((Vec2fField) super.children[3]).y >> 16;
			image.setTransparent(((BoolField) super.children[4]).value);
			image.setOffset(x, y);
			rc1.setBuffer(image);
		}
		return b3;
	}

	public final void onChanged(Child c1) {
		dirty = true;
	}

	public final void consume(Image i1) {
		state = (i1 != null ? 3 : -1);
	}
}
