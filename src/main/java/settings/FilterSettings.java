/*
 * Holds the game list filter and sort options as one process-wide live object plus a baseline.
 * GetDefaults builds the baseline from the genre, platform and label ID lists read through the
 * Context, plus fixed ranges. DeepCopy clones the baseline into the live settings, so editing the
 * live lists leaves the baseline lists unchanged. getSettings or init must run before SetDefaults,
 * which restores the live settings from the baseline; RecalcDefaults rebuilds both. equalsDefaults
 * compares the live values field by field against the baseline.
 */
package settings;

import android.content.Context;

import data.GenreEntry;
import data.LabelsEntry;
import data.PlatformsEntry;

import java.util.ArrayList;
import java.util.Calendar;

public class FilterSettings {

    public int ID;
    /**
     * Baseline built by GetDefaults and shared by every instance through getDefaults; the live
     * settings only ever receive copies of it.
     */
    private static FilterSettings _defaults;
    /**
     * Live settings returned by getSettings; null until init or getSettings first runs, after
     * which init does nothing.
     */
    private static FilterSettings _settings;
    /**
     * The setters for the ID lists store the given reference and the getters return it, so changes
     * made through either side show up here.
     */
    private ArrayList<Integer> SelectedGenresIDs;
    private ArrayList<Integer> SelectedPlatformIDs;
    private int GameNumPlayersMin;
    private int GameNumPlayersMax;
    private float GameRatingMin;
    private float GameRatingMax;
    private String GameReleaseDateStart;
    private String GameReleaseDateEnd;
    /**
     * The Inc and Sort int fields are used as 0/1 flags by every value this class sets.
     */
    private int IncNullReleaseDate;
    private int IncNullRating;
    private int IncNullPlayers;
    private int IncNullGenre;
    private int SortByLastUpdated;
    private int SortByTitle;
    private int SortByRating;
    private int SortByReleaseDate;
    private int SortASC;
    private int SortRnd;
    private int IncOwn;
    /**
     * IncBookmarked, IncPlayed and IncBeat are never set by GetDefaults or DeepCopy, so they start
     * at 0, and equalsDefaults does not compare them.
     */
    private int IncBookmarked;
    private int IncPlayed;
    private int IncBeat;
    private int IncPhysicalCopy;
    private int IncDigitalCopy;
    /**
     * Paid and value bounds default to 0 and 100, and equalsDefaults compares them exactly.
     */
    private float PaidMin;
    private float PaidMax;
    private float ValueMin;
    private float ValueMax;
    private ArrayList<Integer> SelectedLabelIDs;
    private int incUnlabeled;

    /**
     * Creates the settings on the first call, so a Context matters only for that first load; later
     * calls return the same object.
     */
    public static FilterSettings getSettings(Context c){
        if (_settings == null){
            init(c);
        }
        return _settings;
    }

    public static void init(Context context){
        // Guard keeps any later call from rebuilding the settings and discarding changes already
        // made to the live object.
        if (_settings == null){
            _defaults = GetDefaults(context);
            // A copy, not the baseline itself, so the live lists and the baseline lists are
            // separate objects.
            _settings = _defaults.DeepCopy();
        }
    }

    public static void SetDefaults(){
        // Requires init to have run, since a null _defaults throws NullPointerException here. This
        // replaces the live object, so references obtained earlier from getSettings keep their old
        // values.
        _settings = _defaults.DeepCopy();
    }

    /**
     * The ID lists are fetched only in GetDefaults, which only init and this method call, so this
     * is the way to pick up a changed set of genres, platforms or labels.
     */
    public static void RecalcDefaults(Context context){
        // Rereads the baseline, so Reset and equalsDefaults know the current ID lists, and
        // restarts the live settings from a copy of it.
        _defaults = GetDefaults(context);
        _settings = _defaults.DeepCopy();
    }

    /**
     * Reads three ID lists through the Context and sets fixed ranges: players 1 to 4, rating 0 to
     * 10, paid and value 0 to 100, ascending title sort, and every include flag set here to 1.
     */
    private static FilterSettings GetDefaults(Context c){
        FilterSettings fs = new FilterSettings();
        fs.setSelectedGenresIDs(GenreEntry.GetAllGenreIDs(c));
        fs.setSelectedPlatformIDs(PlatformsEntry.GetAllPlatformId(c));
        fs.setGameNumPlayersMin(1);
        fs.setGameNumPlayersMax(4);
        fs.setGameRatingMin(0);
        fs.setGameRatingMax(10);
        fs.setGameReleaseDateStart("1960-01-01");
        // The end date is January 1 of the current year, built by appending "-01-01" to the year
        // number, so year Y gives "Y-01-01".
        fs.setGameReleaseDateEnd(Calendar.getInstance().get(Calendar.YEAR) + "-01-01");
        fs.setIncNullReleaseDate(1);
        fs.setIncNullRating(1);
        fs.setIncNullPlayers(1);
        fs.setIncNullGenre(1);
        // SortByTitle is the only sort flag set to 1, with SortASC at 1 and SortRnd at 0.
        fs.setSortByTitle(1);
        fs.setSortByRating(0);
        fs.setSortByLastUpdated(0);
        fs.setSortByReleaseDate(0);
        fs.setSortASC(1);
        fs.setSortRnd(0);
        fs.setIncOwn(1);
        fs.setPaidMin(0);
        fs.setPaidMax(100);
        fs.setValueMin(0);
        fs.setValueMax(100);
        fs.setIncDigitalCopy(1);
        fs.setIncPhysicalCopy(1);
        fs.setSelectedLabelIDs(LabelsEntry.GetAllLabelIds(c));
        fs.setIncUnlabeled(1);
        return fs;
    }

    /**
     * An instance method over static state: any instance returns the same shared baseline. It
     * returns the baseline object itself, so changing it changes what equalsDefaults and
     * SetDefaults use.
     */
    public FilterSettings getDefaults(){
        return _defaults;
    }

    /**
     * Only the three ID lists are taken from this instance; every other field is set to the same
     * fixed values GetDefaults uses, whatever this instance holds. All three lists must be
     * non-null, because addAll throws on null.
     */
    private FilterSettings DeepCopy(){
        FilterSettings fs = new FilterSettings();
        ArrayList<Integer> genres = new ArrayList<>();
        ArrayList<Integer> plats = new ArrayList<>();
        ArrayList<Integer> labels = new ArrayList<>();
        // New lists mean that adding or removing IDs on the copy leaves the source lists as they
        // were; the Integer elements are shared but immutable.
        genres.addAll(getSelectedGenresIDs());
        plats.addAll(getSelectedPlatformIDs());
        labels.addAll(getSelectedLabelIDs());

        fs.setSelectedGenresIDs(genres);
        fs.setSelectedPlatformIDs(plats);
        fs.setGameNumPlayersMin(1);
        fs.setGameNumPlayersMax(4);
        fs.setGameRatingMin(0);
        fs.setGameRatingMax(10);
        fs.setGameReleaseDateStart("1960-01-01");
        fs.setGameReleaseDateEnd(Calendar.getInstance().get(Calendar.YEAR) + "-01-01");
        fs.setIncNullReleaseDate(1);
        fs.setIncNullRating(1);
        fs.setIncNullPlayers(1);
        fs.setIncNullGenre(1);
        fs.setSortByTitle(1);
        fs.setSortByRating(0);
        fs.setSortByReleaseDate(0);
        fs.setSortByLastUpdated(0);
        fs.setSortASC(1);
        fs.setSortRnd(0);
        fs.setIncOwn(1);
        fs.setPaidMin(0);
        fs.setPaidMax(100);
        fs.setValueMin(0);
        fs.setValueMax(100);
        fs.setIncDigitalCopy(1);
        fs.setIncPhysicalCopy(1);
        fs.setSelectedLabelIDs(labels);
        fs.setIncUnlabeled(1);

        return fs;
    }

    /**
     * The list checks use ArrayList.equals, which needs the same IDs in the same order, so [1, 2]
     * against a baseline of [2, 1] counts as changed. Floats are compared with exact ==. ID and
     * the bookmarked, played and beat flags are not compared.
     */
    public boolean equalsDefaults(){
        FilterSettings defaults = this.getDefaults();
        return (this.getSelectedGenresIDs().equals(defaults.getSelectedGenresIDs()) &&
                this.getSelectedLabelIDs().equals(defaults.getSelectedLabelIDs()) &&
                this.getSelectedPlatformIDs().equals(defaults.getSelectedPlatformIDs()) &&
                this.getGameNumPlayersMin() == defaults.getGameNumPlayersMin() &&
                this.getGameNumPlayersMax() == defaults.getGameNumPlayersMax() &&
                this.getGameRatingMin() == defaults.getGameRatingMin() &&
                this.getGameRatingMax() == defaults.getGameRatingMax() &&
                this.getGameReleaseDateStart().equals(defaults.getGameReleaseDateStart()) &&
                this.getGameReleaseDateEnd().equals(defaults.getGameReleaseDateEnd()) &&
                this.getIncNullReleaseDate() == defaults.getIncNullReleaseDate() &&
                this.getIncNullRating() == defaults.getIncNullRating() &&
                this.getIncNullPlayers() == defaults.getIncNullPlayers() &&
                this.getIncNullGenre() == defaults.getIncNullGenre() &&
                this.getSortByTitle() == defaults.getSortByTitle() &&
                this.getSortByRating() == defaults.getSortByRating() &&
                this.getSortByReleaseDate() == defaults.getSortByReleaseDate() &&
                this.getSortASC() == defaults.getSortASC() &&
                this.getSortRnd() == defaults.getSortRnd() &&
                this.getSortByLastUpdated() == defaults.getSortByLastUpdated() &&
                this.getIncOwn() == defaults.getIncOwn() &&
                this.getPaidMax() == defaults.getPaidMax() &&
                this.getPaidMin() == defaults.getPaidMin() &&
                this.getValueMax() == defaults.getValueMax() &&
                this.getValueMin() == defaults.getValueMin() &&
                this.getIncDigitalCopy() == defaults.getIncDigitalCopy() &&
                this.getIncPhysicalCopy() == defaults.getIncPhysicalCopy() &&
                this.getIncUnlabeled() == defaults.getIncUnlabeled());

    }

    public ArrayList<Integer> getSelectedLabelIDs() {
        return SelectedLabelIDs;
    }

    public void setSelectedLabelIDs(ArrayList<Integer> selectedLabelIDs) {
        SelectedLabelIDs = selectedLabelIDs;
    }

    public int getIncUnlabeled() {
        return incUnlabeled;
    }

    public void setIncUnlabeled(int incUnlabeled) {
        this.incUnlabeled = incUnlabeled;
    }

    public int getIncPhysicalCopy() {
        return IncPhysicalCopy;
    }

    public void setIncPhysicalCopy(int incPhysicalCopy) {
        IncPhysicalCopy = incPhysicalCopy;
    }

    public int getIncDigitalCopy() {
        return IncDigitalCopy;
    }

    public void setIncDigitalCopy(int incDigitalCopy) {
        IncDigitalCopy = incDigitalCopy;
    }

    public float getPaidMin() {
        return PaidMin;
    }

    public void setPaidMin(float paidMin) {
        PaidMin = paidMin;
    }

    public float getPaidMax() {
        return PaidMax;
    }

    public void setPaidMax(float paidMax) {
        PaidMax = paidMax;
    }

    public float getValueMin() {
        return ValueMin;
    }

    public void setValueMin(float valueMin) {
        ValueMin = valueMin;
    }

    public float getValueMax() {
        return ValueMax;
    }

    public void setValueMax(float valueMax) {
        ValueMax = valueMax;
    }

    public int getIncBeat() {
        return IncBeat;
    }

    public void setIncBeat(int incBeat) {
        IncBeat = incBeat;
    }

    public int getIncPlayed() {
        return IncPlayed;
    }

    public void setIncPlayed(int incPlayed) {
        IncPlayed = incPlayed;
    }

    public int getIncOwn() {
        return IncOwn;
    }

    public void setIncOwn(int incOwn) {
        IncOwn = incOwn;
    }

    public int getIncBookmarked() {
        return IncBookmarked;
    }

    public void setIncBookmarked(int incBookmarked) {
        IncBookmarked = incBookmarked;
    }

    public int getSortRnd() {
        return SortRnd;
    }

    public void setSortRnd(int sortRnd) {
        SortRnd = sortRnd;
    }

    public int getIncNullReleaseDate() {
        return IncNullReleaseDate;
    }

    public void setIncNullReleaseDate(int incNullReleaseDate) {
        IncNullReleaseDate = incNullReleaseDate;
    }

    public int getIncNullRating() {
        return IncNullRating;
    }

    public void setIncNullRating(int incNullRating) {
        IncNullRating = incNullRating;
    }

    public int getIncNullGenre() {
        return IncNullGenre;
    }

    public void setIncNullGenre(int incNullGenre) {
        IncNullGenre = incNullGenre;
    }

    public int getIncNullPlayers() {
        return IncNullPlayers;
    }

    public void setIncNullPlayers(int incNullPlayers) {
        IncNullPlayers = incNullPlayers;
    }

    public int getSortByTitle() {
        return SortByTitle;
    }

    public void setSortByTitle(int sortByTitle) {
        SortByTitle = sortByTitle;
    }

    public int getSortByRating() {
        return SortByRating;
    }

    public void setSortByRating(int sortByRating) {
        SortByRating = sortByRating;
    }

    public int getSortByReleaseDate() {
        return SortByReleaseDate;
    }

    public void setSortByReleaseDate(int sortByReleaseDate) {
        SortByReleaseDate = sortByReleaseDate;
    }

    public int getSortASC() {
        return SortASC;
    }

    public void setSortASC(int sortASC) {
        SortASC = sortASC;
    }

    public int getSortByLastUpdated() {
        return SortByLastUpdated;
    }

    public void setSortByLastUpdated(int sortByLastUpdated) {
        SortByLastUpdated = sortByLastUpdated;
    }

    public String getGameReleaseDateStart() {
        return GameReleaseDateStart;
    }

    public void setGameReleaseDateStart(String gameReleaseDateStart) {
        GameReleaseDateStart = gameReleaseDateStart;
    }

    public String getGameReleaseDateEnd() {
        return GameReleaseDateEnd;
    }

    public void setGameReleaseDateEnd(String gameReleaseDateEnd) {
        GameReleaseDateEnd = gameReleaseDateEnd;
    }

    public int getGameNumPlayersMin() {
        return GameNumPlayersMin;
    }

    public void setGameNumPlayersMin(int gameNumPlayersMin) {
        GameNumPlayersMin = gameNumPlayersMin;
    }

    public int getGameNumPlayersMax() {
        return GameNumPlayersMax;
    }

    public void setGameNumPlayersMax(int gameNumPlayersMax) {
        GameNumPlayersMax = gameNumPlayersMax;
    }

    public float getGameRatingMin() {
        return GameRatingMin;
    }

    public void setGameRatingMin(float gameRatingMin) {
        GameRatingMin = gameRatingMin;
    }

    public float getGameRatingMax() {
        return GameRatingMax;
    }

    public void setGameRatingMax(float gameRatingMax) {
        GameRatingMax = gameRatingMax;
    }

    public ArrayList<Integer> getSelectedPlatformIDs() {
        return SelectedPlatformIDs;
    }

    public void setSelectedPlatformIDs(ArrayList<Integer> selectedPlatformIDs) {
        SelectedPlatformIDs = selectedPlatformIDs;
    }

    public ArrayList<Integer> getSelectedGenresIDs() {
        return SelectedGenresIDs;
    }

    public void setSelectedGenresIDs(ArrayList<Integer> selectedGenresIDs) {
        SelectedGenresIDs = selectedGenresIDs;
    }
}
