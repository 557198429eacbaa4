package components;

/** A component that does work while started and refreshes when its host resumes. */
public abstract class ActiveComponent extends Component {
    public boolean started;

    public abstract void refresh();
}
