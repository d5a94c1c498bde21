/*
 * Adds no fields, so callers see only what BaseResponse parses.
 */
package unnamed;

public class OnlineSettingsResponse extends BaseResponse {

}
