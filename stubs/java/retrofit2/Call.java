// Stand-in for Retrofit's Call, as Twitter Kit's services return it.
package retrofit2;

public interface Call<T> {
    void enqueue(Callback<T> callback);
}
