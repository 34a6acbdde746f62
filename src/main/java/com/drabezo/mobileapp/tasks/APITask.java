package com.drabezo.mobileapp.tasks;

import com.drabezo.mobileapp.model.AbstractModel;

/**
 * HTTP task that parses the server response into a model.
 *
 */
public abstract class APITask<Model extends AbstractModel> extends HttpTask {
    /**
     * Filled in place by fromJSONString; the same instance is handed to the subclass.
     */
    Model model;

    public APITask(String url, Model m) {
        super(url);
        model = m;
    }

    /**
     * Parse the HTTP body from the server into the model; parse errors are reported as failures.
     */
    @Override
    protected void onSuccess(int code, String result) {
        try {
            model.fromJSONString(result);
            // Exceptions thrown by the subclass handler are also routed to onFailure, carrying the
            // exception message, which may be null.
            onSuccess(code, model);
        }
        catch (Exception e) {
            onFailure(code, e.getMessage());
        }
    }

    /**
     * @param code status code from the server
     * @param model model fetched from remote API and parsed
     */
    protected abstract void onSuccess(int code, Model model);

}
