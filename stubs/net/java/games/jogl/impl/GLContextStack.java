// Stand-in for the jogl internals' GLContextStack: the contexts made current on one thread, each
// with the init action it was made current with.
package net.java.games.jogl.impl;

import java.util.ArrayList;
import java.util.List;

public class GLContextStack {
  private List<GLContext> contexts = new ArrayList<GLContext>();
  private List<Runnable> initActions = new ArrayList<Runnable>();

  public void push(GLContext context, Runnable initAction) {
    contexts.add(context);
    initActions.add(initAction);
  }

  public GLContext pop() {
    initActions.remove(initActions.size() - 1);
    return contexts.remove(contexts.size() - 1);
  }

  public GLContext peekContext() {
    return contexts.isEmpty() ? null : contexts.get(contexts.size() - 1);
  }

  public Runnable peekInitAction() {
    return initActions.isEmpty() ? null : initActions.get(initActions.size() - 1);
  }

  public int size() {
    return contexts.size();
  }
}
