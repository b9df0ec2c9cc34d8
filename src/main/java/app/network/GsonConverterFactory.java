/*
 * Turns Retrofit request values into UTF-8 JSON bodies and parses response bodies, using one
 * shared Gson instance. Requests leave here as plain JSON, which AuthInterceptor then encrypts.
 * Responses arrive here after AuthInterceptor has decrypted their data field. While parsing, a
 * BaseResponse with status 401 triggers a logout as a side effect.
 */
package app.network;

import com.ralvemex.shortplayu.mvp.model.BaseResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Objects;

import app.bootstrap.UserManager;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class GsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        // A null Gson fails at construction instead of at the first conversion.
        this.gson = Objects.requireNonNull(gson,"gson == null");
    }

    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Both factory methods accept every type, so this factory claims every body Retrofit
        // offers it, whatever the annotations.
        return new RequestBodyConverter<>(gson, type);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new ResponseBodyConverter<>(gson, type);
    }

    final class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        /**
         * AuthInterceptor reads the body back with this declared charset before encrypting it.
         */
        private final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        private final Charset charset;
        private final Gson gson;
        private final Type type;

        RequestBodyConverter(Gson gson, Type type) {
            charset = Charset.forName("UTF-8");
            this.gson = gson;
            this.type = type;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
            gson.toJson(value, type, writer);
            // Without flush the writer may still hold characters, leaving the body short or empty.
            writer.flush();
            return RequestBody.create(mediaType, buffer.readByteString());
        }
    }

    final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final Type type;

        ResponseBodyConverter(Gson gson, Type type) {
            this.gson = gson;
            this.type = type;
        }

        // a 401 status logs the user out
        private void checkStatus(T parsedResult) {
            // A null result fails instanceof and skips the check.
            if (parsedResult instanceof BaseResponse) {
                BaseResponse baseResponse = (BaseResponse) parsedResult;
                if (baseResponse.getStatus() == 401) {
                    // Any exception from logout is dropped, so the parsed result is still
                    // returned.
                    try {
                        UserManager.getInstance().logout();
                    } catch (Exception ignored) { }
                }
            }
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            Reader reader = value.charStream();
            T result = null;
            try {
                result = gson.fromJson(reader, type);
                checkStatus(result);
            } finally {
                // The reader is closed even when Gson throws, and a failing close is only printed.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    }

}
