// Stand-in for Minecraft's PackRepository: gathers the packs its sources offer; all are selected, bottom ones first.
package net.minecraft.server.packs.repository;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackResources;

public class PackRepository {
    private final List<RepositorySource> sources;
    private List<Pack> selected = List.of();

    public PackRepository(RepositorySource... sources) { this.sources = List.of(sources); }

    public void reload() {
        Map<String, Pack> available = new LinkedHashMap<>();
        for (RepositorySource source : sources) { source.loadPacks(pack -> available.put(pack.getId(), pack)); }
        // Each reload selects every available pack, whereas Minecraft keeps the earlier selection
        // and adds only required packs.
        selected = available.values().stream()
                .sorted(Comparator.comparing(pack -> pack.getDefaultPosition() == Pack.Position.TOP)).toList();
    }

    public List<PackResources> openAllSelected() { return selected.stream().map(Pack::open).toList(); }
}
