/*
 * Response that adds no fields to BaseResponse, for calls answered with only the base fields.
 */
package unnamed;

public class EmptyResponse extends BaseResponse {
}
