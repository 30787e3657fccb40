package app.model;

/**
 * One row of app_choice: an app's name (the key) and its place in the list.
 */
public class AppChoice {
    public String name;
    public int position;

    public AppChoice(String name, int position) {
        this.name = name;
        this.position = position;
    }
}
