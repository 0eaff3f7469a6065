package WelraBex;

import java.util.Map;

/**
 * One exchange with the API: a request in, the answer's text out. A reader does its part and
 * hands on to the stream that it wraps. A caller's wrapper class for MetadataUtils.buildReader
 * has a public (Session, ResultStream) constructor.
 */
public interface ResultStream {
    /**
     * @param path the path under /api/3/, such as contacts or contacts/7
     * @param body the JSON body, or null for none
     */
    String exchange(String method, String path, Map<String, String> headers, String body) throws Exception;
}
