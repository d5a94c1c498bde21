package unnamed

/**
 * Opens the session for a job's printer on the application context: an ePOS session for Epson
 * models, otherwise the Star session that fits the model and port.
 */
object PrintSessionFactoryImpls : PrintSessionFactory {
    override fun createSession(job: PrintJob, request: FeatureRequest): PrintSession =
        if (job.printerInfo.isEpson()) EpsonPrinter(AppHolder.app, job, request)
        else PrinterFactory.create(AppHolder.app, job, request)
}
