package unnamed;

/**
 * Container of eight fields that looks up an object by name and
 * forwards a level and a flag to it.
 */
public final class ProfileState extends ChildContainer {
    private NamedObject target;

    private boolean nameDirty, valueDirty, flagDirty, flagSet;

    ProfileState() {
        super(8);

        // Name of the target object
        super.children[0] = new TextArray(this);

        super.children[1] = new ValueItem(0, this);
        super.children[2] = new ValueItem(0, this);

        // Children 3 to 5 have no listener, so their changes never mark this container dirty.
        super.children[3] = new BoolField(false, null);

        super.children[4] = new BoolField(true, null);

        super.children[5] = new BoolField(true, null);

        // Level passed to the target
        super.children[6] = new ValueItem(50, this);

        // Flag passed to the target
        super.children[7] = new BoolField(false, this);
    }

    /** Marks the name, the two integer fields and the level as changed. */
    final void attach(RenderContext context) {
        // The flag is not marked here; it is sent only after it changes, or on a target switch
        // once it was sent before.
        onChanged(
            super.children[0]
        );

        onChanged(
            super.children[1]
        );

        onChanged(
            super.children[2]
        );

        onChanged(
            super.children[6]
        );
    }

    /** Nothing to release. */
    final void detach(RenderContext context) {}

    /**
     * Applies pending changes: looks up the target by name and passes
     * it the level and the flag.
     */
    final boolean render(RenderContext context, Rect dirtyRect, boolean force)
    {
        // Computed before dirty is cleared below.
        boolean redraw = force || super.dirty;

        if(super.dirty) {
            if(this.nameDirty) {
                TextArray nameArray = (TextArray)
                    super.children[0];

                String name = nameArray
                    .getItem(0);

                // Object reference cleared
                if(name == null ||
                    name.length() == 0) {
                    // valueDirty and flagDirty stay pending until a target resolves.
                    this.target = null;
                    this.nameDirty = false;
                } else {
                    NamedObject found = context
                        .findNamed(name);

                    // A new target takes the level, and the flag once it was set
                    this.valueDirty |= found != this.target;
                    this.flagDirty |= found != this.target && this.flagSet;
                    // A name found but not a MediaPlayer leaves nameDirty and dirty set, so the
                    // lookup is retried every render.
                    this.target = found instanceof MediaPlayer
                        ? found : null;

                    // Done once the object is resolved (a player registers when it renders)
                    if(this.target != null) {
                        this.nameDirty = false;
                        super.dirty = false;
                    }
                }
            }

            if(this.valueDirty
                && this.target != null) {
                this.valueDirty = false;
                super.dirty = false;

                ValueItem levelItem = (ValueItem)
                    super.children[6];

                int level = levelItem.value;

                // Post the new level to the cached object
                ((MediaPlayer)
                    this.target).setLevel(level);
            }

            if(this.flagDirty
                && this.target != null) {
                this.flagDirty = false;
                // Recording the first send makes later target switches resend the flag.
                this.flagSet = true;
                super.dirty = false;

                BoolField flagItem = (BoolField)
                    super.children[7];

                boolean flag = flagItem.value;

                // Pass the flag to the cached object
                ((MediaPlayer)
                    this.target).setEnabled(flag);
            }
        }

        return redraw;
    }

    /** Marks this container dirty and records which field changed. */
    public final void onChanged(Child child) {
        // Children 1 and 2 also land here; they only mark the container dirty and set no specific
        // flag.
        super.dirty = true;

        if(child == super.children[0]) {
            this.nameDirty = true;
        } else if(child == super.children[6]) {
            this.valueDirty = true;
        } else if(child == super.children[7]) {
            this.flagDirty = true;
        }
    }
}
