package b.h.d;

/**
 * Stand-in for AndroidX core's RemoteInput under its short name. Its callers only hold arrays of
 * it (an action's remote inputs), so it has no members.
 */
public class l {
}
