/*
 * Retrofit converter factory backed by one Gson instance. For each requested type it asks Gson for
 * a TypeAdapter and wraps it in a ResponseBodyConverter for reading or a RequestBodyConverter for
 * writing. Instances come only from the static factories.
 */
package unnamed;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class GsonConverterFactory extends Converter.Factory {
  public static GsonConverterFactory createDefault() {
    // Uses a new Gson with default settings.
    return create(new Gson());
  }

  public static GsonConverterFactory create(Gson gson) {
    // Rejects null here, before any converter could reach gson.getAdapter with it.
    if (gson == null) throw new NullPointerException("gson == null");
    return new GsonConverterFactory(gson);
  }

  private final Gson gson;

  private GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    // The annotations and retrofit arguments are ignored; only the type picks the adapter.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new ResponseBodyConverter<>(gson, adapter);
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new RequestBodyConverter<>(gson, adapter);
  }
}
