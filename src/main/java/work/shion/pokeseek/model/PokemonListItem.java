/*
 * Holds one list entry: its numeric id, a display name that is looked up once at construction
 * through PokemonUtil (so PokemonUtil.setup must have run), and a mutable visible flag that the
 * list adapter uses to dim rows.
 */
package work.shion.pokeseek.model;

import work.shion.pokeseek.util.PokemonUtil;

public class PokemonListItem {
    private int id;
    private String name;
    private boolean visible;

    public PokemonListItem(int id, boolean status) {
        this.id = id;
        this.name = PokemonUtil.getPokemonName(id);
        this.visible = status;
    }

    public int getId() {
        return  id;
    }
    public String getName() {
        return name;
    }
    public void setVisible(boolean status) {
        visible = status;
    }
    public boolean isVisible() {
        return visible;
    }
}
