/*
 * Creates a print session for a job, with PrintManager as the default feature request.
 */
package unnamed

interface PrintSessionFactory {
    fun createSession(job: PrintJob, request: FeatureRequest = FeatureRequest.PrintManager): PrintSession
}
