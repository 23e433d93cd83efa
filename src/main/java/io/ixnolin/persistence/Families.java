package io.ixnolin.persistence;

/**
 * Family has no manager of its own. Its Includes lives here, so that GenusManager.Includes.family
 * can hand it on to nested consumers.
 */
public class Families {
    public static class Includes {
        private final TypedEntityManager.IncludesHandler handler;

        public Includes(TypedEntityManager.IncludesHandler handler) {
            this.handler = handler;
        }

        public void none() {
            handler.none();
        }
    }
}
