/*
 * Serializes a value to JSON with a Gson TypeAdapter and wraps the bytes as an OkHttp RequestBody
 * typed as UTF-8 JSON. convert is the untyped entry point that casts and delegates to
 * toRequestBody.
 */
package unnamed;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

final class RequestBodyConverter<T> implements Converter {
  @Override
  public Object convert(Object value) throws IOException {
    // The cast to T is unchecked under erasure, so no type check happens at this point.
    return toRequestBody((T)value);
  }

  private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final Gson gson;
  private final TypeAdapter<T> typeAdapter;

  RequestBodyConverter(Gson gson, TypeAdapter<T> typeAdapter) {
    this.gson = gson;
    this.typeAdapter = typeAdapter;
  }

  public RequestBody toRequestBody(T value) throws IOException {
    Buffer buffer = new Buffer();
    // Encodes characters as UTF-8, matching the charset declared in MEDIA_TYPE.
    Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(writer);
    typeAdapter.write(jsonWriter, value);
    // Closing flushes the JsonWriter and the writer beneath it, so every character reaches the
    // buffer before it is read.
    jsonWriter.close();
    // readByteString drains all buffered bytes into the body.
    return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
  }
}
