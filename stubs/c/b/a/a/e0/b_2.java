package c.b.a.a.e0;

/**
 * Stand-in for Material's shadow-view delegate under its short name: the view that draws a
 * floating action button's shadow. Its callers only pass it on and cast it, so it has no members.
 */
public interface b_2 {
}
