package unnamed

/**
 * A class that also implements PrintContextHolder must override createRenderer to pick one.
 */
interface RendererProvider {
    /**
     * Creates the default Star receipt renderer.
     */
    fun createRenderer(): ReceiptBuilder {
        return StarReceiptRenderer()
    }
}
