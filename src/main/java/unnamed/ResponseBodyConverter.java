/*
 * Parses a ResponseBody into T with a Gson TypeAdapter reading from the body's charStream. convert
 * casts its argument to ResponseBody and delegates to fromResponseBody.
 */
package unnamed;

import okhttp3.ResponseBody;
import retrofit2.Converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

final class ResponseBodyConverter<T> implements Converter {
  @Override
  public Object convert(Object value) throws IOException {
    return fromResponseBody((ResponseBody)value);
  }

  private final Gson gson;
  private final TypeAdapter<T> typeAdapter;

  ResponseBodyConverter(Gson gson, TypeAdapter<T> typeAdapter) {
    this.gson = gson;
    this.typeAdapter = typeAdapter;
  }

  public T fromResponseBody(ResponseBody value) throws IOException {
    JsonReader jsonReader = gson.newJsonReader(value.charStream());
    try {
      T result = typeAdapter.read(jsonReader);
      // Content left after the parsed value makes the call fail instead of being silently ignored.
      if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
        throw new JsonIOException("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      // Runs whether parsing succeeds or throws, so the body is closed in both cases.
      value.close();
    }
  }
}
