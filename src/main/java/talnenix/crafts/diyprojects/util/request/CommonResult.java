package talnenix.crafts.diyprojects.util.request;

/**
 * Outcome of a request: an error flag (false by default) and an optional message (null by default).
 */
public class CommonResult {

    private boolean error;
    private String errorMessage;

    public CommonResult() {
    }

    public CommonResult(boolean isError) {
        error = isError;
    }

    public CommonResult(boolean isError, String errorMessage) {
        error = isError;
        this.errorMessage = errorMessage;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
