package tv.belsario.utils;

/**
 * The outcome of a command, such as sending a message.
 */
public interface ICommandCallback<T> {

    void onSuccess(T result);

    void onFailure(BelsarioError error);
}
