package unnamed;

/**
 * InlineLocaleHandler loads inline content. Before loading,
 * it looks up the data for the configured locales, and
 * renders the loaded content in place.
 */
public final class InlineLocaleHandler extends ChildContainer {

  /**
   * Detect the country code from the SMS service center number.
   */
  static String detectCountry() {
    // The first matching prefix wins, so a longer prefix must precede a shorter one it starts
    // with. Gives "FR" when there is no property or no match.
    String smsc;
    if ((smsc = System.getProperty("wireless.messaging.sms.smsc")) != null)
      for (int i=0; i<smsPrefixes.length; ++i)
        if (smsc.startsWith(smsPrefixes[i]))
          return countryCodes[i];
    return "FR";
  }

  /**
   * Parallel to countryCodes: prefix i yields country i.
   */
  private static String[] smsPrefixes = { "+33", "+44", "+39", "+32", "+41", "+34", "+351", "+421", "+123" };
  private static String[] countryCodes = { "FR", "UK", "IT", "BE", "CH", "SP", "PT", "SL", "EMUL" };


  /**
   * Create the handler with its content name, locale table
   * and locale list children.
   */
  InlineLocaleHandler() {
    super(3);
    super.children[0] = new TextArray(this);
    super.children[1] = new TextArray();
    super.children[2] = new TextArray();
  }

  /**
   * Register the handler and attach the inline content, or
   * mark it for loading if there is none yet.
   */
  final void attach(RenderContext context) {
    context.resources.register(this);
    // With no content yet, marking dirty makes the next render load it.
    if (inlineContent == null) {
      dirty = true;
    }
    else
      inlineContent.attach(context);
  }

  /**
   * Show the loaded inline content.
   */
  final void show(RenderContext context) {
    // Shows only once loading has finished (state 0). Unregistering first keeps a single named
    // entry.
    if (state == 0 && inlineContent != null) {
      context.unregisterNamed(inlineContent);
      context.registerNamed(inlineContent);
      inlineContent.show(context);
    }
  }

  /**
   * Unregister the handler and hide the inline content.
   */
  final void hide(RenderContext context) {
    context.resources.unregister(this);
    if (inlineContent != null) {
      context.unregisterNamed(inlineContent);
      // The content hides with its own loader; the outer loader is restored afterwards.
      Loader outerLoader = context.loader;
      context.loader = inlineContent.loader;
      inlineContent.hide(context);
      context.loader = outerLoader;
    }
  }

  /**
   * Hide and detach the inline content and drop it.
   */
  final void detach(RenderContext context) {
    if (inlineContent != null) {
      context.unregisterNamed(inlineContent);
      Loader outerLoader = context.loader;
      context.loader = inlineContent.loader;
      inlineContent.hide(context);
      inlineContent.detach(context);
      context.loader = outerLoader;
      inlineContent = null;
      // request garbage collection after unloading the content
      Runtime.getRuntime().gc();
    }
  }

  /**
   * Load the inline content when needed, then render it.
   */
  final boolean render(RenderContext context, Rect dirty, boolean changed) {
    // this.dirty is the pending-reload flag, not the Rect. A reload counts as a change and redraws
    // the whole view.
    changed |= this.dirty;
    Loader outerLoader = context.loader;
    if (this.dirty) {
      dirty.setClamped(0, 0, context.viewWidth, context.viewHeight);
      this.dirty = false;

      // Any previous content is dropped before loading the new one.
      detach(context);
      String inlineContentName;
      if ((inlineContentName = ((TextArray)children[0]).getItem(0)) != null && inlineContentName.length() > 0) {
        try {
          // Locales are tried in order, and the first with a non-empty table entry replaces the
          // content name. If none matches, the configured name itself is loaded.
          for (int localeIndex = 0, localeEnd = ((TextArray)children[2]).count; localeIndex < localeEnd; ++localeIndex) {
            String locale = ((TextArray)children[2]).getItem(localeIndex);

            // "auto" takes the first two characters of the device locale, e.g. "en-US" gives "en".
            // A missing or too-short locale gives "en".
            if (locale.equalsIgnoreCase("auto")) {
              String os = System.getProperty("microedition.locale");
              locale = os == null || os.length() < 2 ? "en" : os.substring(0, 2);
            }

            String oobUrl = null;
            // children[1] holds pairs: a locale, then its content name.
            for (int i = 0, end = ((TextArray)children[1]).count; i < end; i += 2)
              if (((TextArray)children[1]).getItem(i).equalsIgnoreCase(locale)) {
                oobUrl = ((TextArray)children[1]).getItem(i+1);
                break;
              }

            if (oobUrl != null && oobUrl.length() > 0) {
              inlineContentName = oobUrl; // the table's entry is what loads
              break;
            }

            new StringBuffer().append("Warning: data not found for locale: ").append(locale).toString();
          }
          inlineContent = new ImageLoader(outerLoader, inlineContentName);
          context.registerNamed(inlineContent);
        }
        catch (Exception e) {
          new StringBuffer().append("Inline: cannot found ").append(inlineContentName).append(" :").append(e).toString();
        }
      }

      // 2 waits for the content to reach state 3; -1 stops rendering it.
      state = inlineContent != null ? 2 : -1;
    }

    switch (state) {
      case 2:
        if (inlineContent.getState() == -1) {
          state = -1;
          context.loader = outerLoader;
          return changed;
        } else if (inlineContent.getState() == 3) {
          state = 3;
        } else {
          context.loader = outerLoader;
          return changed;
        }
      case 3:
        // The content attaches and shows at scene time 0, while startTime keeps the outer time.
        startTime = RenderContext.sceneTime;
        RenderContext.sceneTime = 0;
        context.loader = inlineContent.loader;
        inlineContent.attach(context);
        inlineContent.show(context);
        RenderContext.sceneTime = startTime;
        state = 0;
        dirty.setClamped(0, 0, context.viewWidth, context.viewHeight);
      case 0:
        break;
      default:
        context.loader = outerLoader;
        return changed;
    }

    // The content renders in its own time: scene time 5000 with startTime 3000 renders at 2000,
    // and 5000 is restored after.
    if (state == 0)
      RenderContext.sceneTime -= startTime;

    context.loader = inlineContent.loader;
    String activeName = context.currentName;
    changed |= inlineContent.render(context, dirty, changed);

    // A new name set by the content becomes this handler's content name at depth 0, which triggers
    // a reload through onChanged. Deeper, the depth is decremented and the name left for an outer
    // handler.
    if ((context.currentName == null) || (context.currentName == activeName))
      context.currentName = activeName;
    else {
      if (context.depth == 0) {
        ((TextArray)children[0]).setItem(0, context.currentName);
        context.currentName = null;
      } else
        context.depth--;
    }

    if (state == 0)
      RenderContext.sceneTime += startTime;

    context.loader = outerLoader;
    return changed;
  }

  /**
   * Handler for listener callbacks: call from TextArray
   * setItem method.
   */
  public final void onChanged(Child value) {
    dirty = true;
  }


  /**
   * Query the inline content at given offset, shifted by
   * the saved depth.
   * @param x The offset.
   * @return The content's result, or Integer.MAX_VALUE if none.
   */
  final int getInlineOffset(int x) {
    // MAX_VALUE means no result. Other results except -1 are shifted back into outer time.
    if (inlineContent == null) {
      return Integer.MAX_VALUE;
    }
    else if ((x = inlineContent.getOffset(x - startTime)) != Integer.MAX_VALUE && x != -1) {
        x += startTime;
    }
    return x;
  }

  // instance data
  private ImageLoader inlineContent;
  private boolean dirty;
  private int startTime;
  private int state;
}
