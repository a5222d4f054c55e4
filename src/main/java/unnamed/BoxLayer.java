package unnamed;

public final class BoxLayer extends ChildContainer {
    private ChildContainer body;
    private int layoutFlag;

     BoxLayer() {
        super(2);
        super.children[0] = new ValueLayer(65536, this);
        super.children[1] = new ClipChild(null);
    }

    final void prepare(RenderContext context) {
        this.onChildChanged(super.children[0]);
        this.onChildChanged(super.children[1]);
        if (body != null) {
            body.prepare(context);
        }
    }

    final void update(RenderContext context) {
        if (body != null) {
            body.update(context);
        }
    }

    final boolean paint(RenderContext context, Rect rect, boolean forced) {
        if (this.body != null)
            this.body.paint(context, rect, false);
        childChanged = false;
        return false;
    }

    public final void onChildChanged(Child child) {
        childChanged = true;
        if (child == super.children[0]) {
            ValueLayer valueLayer;
            this.layoutFlag = (valueLayer = (ValueLayer)child).value;
        } else {
            ClipChild clipChild;
            this.body = (clipChild = (ClipChild)child).target;
        }
    }
}
