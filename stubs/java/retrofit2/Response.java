// Stand-in for Retrofit's Response.
package retrofit2;

public final class Response<T> {
    private final T body;

    private Response(T body) {
        this.body = body;
    }

    public static <T> Response<T> success(T body) {
        return new Response<>(body);
    }

    public T body() {
        return body;
    }
}
