package net.teldania.modtools.clearlag.jade;

/**
 * Texto que muestra la herramienta (Jade) sobre un item marcado para borrado.
 */
final class MassDropTooltipText {

    /**
     * @param remainingSeconds segundos restantes hasta la eliminación
     */
    static String format(int remainingSeconds) {
        // No range check: zero or negative values are printed as given, e.g. 0 gives "Se elimina
        // en 0s".
        return "Se elimina en " + remainingSeconds + "s";
    }

    private MassDropTooltipText() {
    }
}
