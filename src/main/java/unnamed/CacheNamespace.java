package unnamed;

/**
 * <b>&lt;namespace&gt;</b>
 * <br><br>
 * Layer that selects the cache namespace used by its
 * content and shares cache managers between namespaces.
 * <br><br>
 * Child 1 holds the namespace name; child 2 receives an
 * error code and message when processing fails.
 */
final class CacheNamespace extends Layer {

  /**
   * Returns "" rather than null when no namespace layer is current or its name is unset, so the
   * result can be passed straight to acquireCacheManager.
   */
  public static final String getNamespace() {
    if (currentNamespaceInstance == null ||
        currentNamespaceInstance.namespace == null) return "";
    return currentNamespaceInstance.namespace;
  }

  /**
   * Outside any namespace layer the default manager is used. Inside one, the layer's manager is
   * acquired on first request and kept until hide or a namespace change releases it.
   */
  public static final CacheManager getCacheManager() {
    if (currentNamespaceInstance == null) return CacheManager.getDefault();
    if (currentNamespaceInstance.cacheManager == null)
      currentNamespaceInstance.cacheManager = acquireCacheManager(getNamespace());
    return currentNamespaceInstance.cacheManager;
  }

  /**
   * Get a CacheManager with given name - reuses an existing one!
   * @param namespace manager name
   * @return CacheManager instance
   */
  public static synchronized CacheManager acquireCacheManager(String namespace) {
    // An empty name maps to the default manager, which is never counted or listed;
    // releaseCacheManager ignores "" to match.
    if (namespace.equals("")) return CacheManager.getDefault();
    CacheManager cm = managerList;
    while (cm != null) {
      if (cm.name.equals(namespace)) {
        // Every successful acquire must be paired with one releaseCacheManager call for the same
        // name.
        ++cm.refCount;
        new StringBuffer().append("Namespace.getCacheManager(").append(namespace).append("): got CM from list: ")
            .append(cm.refCount).toString();
        return cm;
      }
      cm = cm.next;
    }
    // not found - create a new one and add to list
    cm = new CacheManager(namespace);
    cm.name = namespace;
    cm.next = managerList;
    managerList = cm;
    new StringBuffer().append("Namespace.getCacheManager(").append(namespace).append("): new CM in list").toString();
    return cm;
  }

  /**
   * Release a CacheManager - closes it if to-be-released
   * refCount goes to zero
   * @param namespace manager name
   */
  public static synchronized void releaseCacheManager(String namespace) {
    if (namespace.equals("")) return;
    CacheManager cm = managerList;
    CacheManager prevcm = null;
    while (cm != null) {
      if (cm.name.equals(namespace)) {
        // The manager is unlinked before it is closed, so a later acquire with the same name
        // creates a fresh one.
        if (--cm.refCount < 1) { // time to close and kill?
          new StringBuffer().append("Namespace.clean(").append(namespace).append("): closing CM as not used")
              .toString();
          if (prevcm == null)
            managerList = cm.next;
          else
            prevcm.next = cm.next;
          cm.close();
          return;
        } else {
          new StringBuffer().append("Namespace.clean(").append(namespace).append("): not closing CM as still used: ")
              .append(cm.refCount).toString();
          return;
        }
      }
      prevcm = cm;
      cm = cm.next;
    }
    // Releasing a name that is not in the list changes nothing.
    new StringBuffer().append("Namespace.clean(").append(namespace).append("): could not close CM (not found!)")
        .toString();
  }

  // namespace state
  private static CacheNamespace currentNamespaceInstance = null;
  private static CacheManager managerList;
  private String namespace = null;
  private CacheManager cacheManager = null;

  /**
   * Create the namespace layer with its namespace child
   * and its error report child.
   */
  public CacheNamespace() {
    super(3);
    children[1] = new TextArray(this);
    children[2] = new TextArray();
  }

  final void attach(RenderContext context) {
    // Reads the namespace child first, so content attached below sees the current name.
    onChanged(children[1]); // pick up the current namespace value
    // The enclosing layer is saved and restored afterwards, so nested namespace layers unwind
    // correctly. A Throwable from the content is caught and written to child 2, which lets the
    // restore still run.
    CacheNamespace currentNamespace = currentNamespaceInstance;
    currentNamespaceInstance = this;
    try {
      super.attach(context);
    }
    catch (Throwable e) {
      e.printStackTrace();
      logError("ERROR", e.getClass().toString());
    }
    currentNamespaceInstance = currentNamespace;
  }

  final void hide(RenderContext context) {
    CacheNamespace currentNamespace = currentNamespaceInstance;
    currentNamespaceInstance = this;
    // Releases only when a manager was actually acquired. cacheManager is always cleared, so the
    // next getCacheManager acquires again.
    if (namespace != null && cacheManager != null) { // release the namespace's cache manager
      releaseCacheManager(namespace);
      namespace = null;
    }
    cacheManager = null;
    try {
      super.hide(context);
    }
    catch (Throwable e) {
      e.printStackTrace();
      logError("ERROR", e.getClass().toString());
    }
    currentNamespaceInstance = currentNamespace;
  }

  final boolean render(RenderContext context, Rect dirty, boolean changed) {
    CacheNamespace currentNamespace = currentNamespaceInstance;
    boolean result = false;
    currentNamespaceInstance = this;
    try {
      result = super.render(context, dirty, changed);
    }
    catch (Throwable e) {
      e.printStackTrace();
      logError("ERROR", e.getClass().toString());
    }
    currentNamespaceInstance = currentNamespace;
    return result;
  }

  /**
   * Unlike attach, hide and render, show does not make this layer current.
   */
  final void show(RenderContext context) {
    try {
      super.show(context);
    }
    catch (Throwable e) {
      e.printStackTrace();
      logError("ERROR", e.getClass().toString());
    }
  }

  /**
   * Called when child's value is modified to notify
   * the listener of that change. 
   * @param value The value that was changed.
   */
  public final void onChanged(Child value) {
    if (value == children[1]) {
      String newNamespace = ((TextArray)children[1]).getItem(0);
      // Releases only when the name really changes. The same name keeps its manager and reference
      // count; otherwise the next getCacheManager acquires under the new name.
      if (namespace != null && cacheManager != null && !newNamespace.equals(namespace)) {
        releaseCacheManager(namespace);
        cacheManager = null;
      }
      namespace = newNamespace.equals("") ? null : newNamespace;
    }
  }

  private void logError(String code, String message) {
    ((TextArray)children[2]).setItem(0, code);
    ((TextArray)children[2]).setItem(1, message);
  }
}
