/*
 * Fixed catalog of four products, built once in a static initializer and kept both as an ordered
 * public list and as a map keyed by id. Each ProdutoItem is an immutable set of five strings that
 * implements Parcelable. writeToParcel writes the strings in a fixed order, and the parcel
 * constructor must read them back in that same order.
 */
package br.com.pelderex.receitasdukan.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lista de produtos
 */
public class Produto {

    private static final int COUNT = 25;

    /**
     * List of all ITEMS.
     */
    public static final List<ProdutoItem> items = new ArrayList<ProdutoItem>();

    /**
     * Same objects as items, looked up by their id string.
     */
    public static final Map<String, ProdutoItem> itemsById = new HashMap<String, ProdutoItem>();

    static {
        // Runs once when the class loads. The ids "0" to "3" follow list order, so items.get(i).id
        // equals String.valueOf(i) for these entries. The arguments are id, title, description,
        // slug and url, in that order.
        addItem(new ProdutoItem("0", "O Método Dukan - Ilustrado - Eu Não Consigo Emagrecer", "Grande sucesso de vendas, primeiro lugar nas principais listas de mais vendidos, com mais de 25 milhões de leitores no mundo, o fenômeno cultural do método Dukan, ganha agora uma versão ainda melhor. \n" +
                "\n" +
                "Trata-se de 'Eu não consigo emagrecer — Ilustrado'. Além das ilustrações, o livro traz atualizações nos exercícios, cardápios revistos e as fases da dieta revisadas e refinadas.", "dukan_livro", "http://links.lomadee.com/ls/AFFILIATE_LINK_ID.html"));
        addItem(new ProdutoItem("1", "Ame emagrecer - administração mental do emagrecimento",
                "No curso Ame Emagrecer você encontrará a metodologia da famosa Dieta Dukan de forma ainda mais fácil  de ser compreendida e aplicada! Nosso objetivo é auxiliá-lo na caminhada do emagrecimento, para que a sua perda de peso seja efetiva e duradoura.\n\n" +
                        "Neste espaço são oferecidos materiais escritos e vídeos baseados na literatura Dukan e nos anos de experiência da Vida Mental no campo do emagrecer sem remédios. Durante os quatro módulos você irá aprender a dieta Dukan, receberá dicas para superar possíveis obstáculos e para não sabotar seu processo de emagrecer.\n Vamos lá!",
                "ameemagrecer", "https://go.hotmart.com/HOTLINK_ID_1?_ga=GA_CLIENT_ID"));
        addItem(new ProdutoItem("2", "Dieta Definitiva - Método Certeiro Para Encontrar A Dieta Que Vai Te Emagrecer",
                "O eBook Dieta Definitiva ensina de uma vez por todas a maneira correta de emagrecer com saúde e definitivamente. Isso porque ele traz dentro de si poderosas dietas, de eficácia comprovada historicamente em milhões e milhões de pessoas.\n\n" +
                        " Sabemos que o fator #1 para o insucesso de qualquer dieta é a falta de motivação para segui-la. Afinal, de nada adianta um plano alimentar se ele não tem um acompanhamento.\n" +
                        " Por isso, o eBook Dieta Definitiva traz uma drástica mudança a essa batida fórmula: ele acompanha um teste rápido e exclusivo, que garante fornecer a dieta que melhor se adequa ao seu estilo de vida.\n" +
                        " Além disso, o livro ainda traz informações sobre histórias de sucesso, exemplos, comparações e muito mais. Na verdade, ele (juntamente com os materiais bônus*) contêm tudo o que você precisa para começar a emagrecer ainda hoje!\n\n" +
                        " *Materiais bônus: cardápios, listas de alimentos, Teste Definidor de Dieta... tudo isso com acesso vitalício",
                "dietadefinitiva", "https://go.hotmart.com/HOTLINK_ID_2?_ga=GA_CLIENT_ID"));
        addItem(new ProdutoItem("3", "ATK 91 - Cardápio Completo Dieta Atkins Para Emagrecer Em Até 3 Meses",
                "O ATK91 é um guia alimentar completo elaborado de acordo com os preceitos da famosa  Dieta da Proteína do Doutor Robert Atkins. Esse método é um passo-a-passo de refeições a serem seguidas, durante 91 dias, para promover a cetose e o emagrecimento por meio de mecanismos controle da ingestão de carboidratos.\n\n" +
                        " O Método ATK91 se diferencia de todos os outros porque, além de obedecer o sistema desenvolvido pelo Doutor Atkins, a seleção de cardápios foi feita pensando em tornar todas as refeições extremamente saborosas.\n\n" +
                        " Isso foi feito porque o maior problema que as pessoas apresentam quando fazem a dieta Atkins não é em relação à falta de progresso - mas sim em relação a restrições alimentares e sociais.\n\n" +
                        " Com ATK91, você estará livre desses problemas de uma vez por todas. E, de quebra, se livrará também dos quilos a mais. E em menos de três meses e definitivamente.",
                "atk91", "https://go.hotmart.com/HOTLINK_ID_3?_ga=GA_CLIENT_ID"));
    }

    /**
     * Every item goes into both collections. A repeated id would replace the earlier entry in the
     * map, while the list would keep both.
     */
    private static void addItem(ProdutoItem item) {
        items.add(item);
        itemsById.put(item.id, item);
    }

    /**
     * A produto item representing a piece of content.
     */
    public static class ProdutoItem implements Parcelable {
        public final String id;
        public final String title;
        public final String description;
        public final String slug;
        public final String url;

        public ProdutoItem(String id, String title, String description, String slug, String url) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.slug = slug;
            this.url = url;
        }

        /**
         * Reads the five strings in the order writeToParcel writes them. Adding a field means
         * changing both methods in step, or values shift into the wrong fields.
         */
        protected ProdutoItem(Parcel parcel) {
            this.id = parcel.readString();
            this.title = parcel.readString();
            this.description = parcel.readString();
            this.slug = parcel.readString();
            this.url = parcel.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(title);
            parcel.writeString(description);
            parcel.writeString(slug);
            parcel.writeString(url);
        }

        @Override
        public int describeContents() {
            // 0 reports no special contents such as file descriptors.
            return 0;
        }

        /**
         * Android looks up this static CREATOR field to rebuild items from a Parcel.
         * createFromParcel delegates to the parcel constructor through readItem, and newArray to
         * newItemArray.
         */
        public static final Creator<ProdutoItem> CREATOR = new Creator<ProdutoItem>() {
            public ProdutoItem readItem(Parcel parcel) {
                return new ProdutoItem(parcel);
            }

            @Override
            public ProdutoItem createFromParcel(Parcel parcel) {
                return readItem(parcel);
            }

            @Override
            public ProdutoItem[] newArray(int i) {
                // Returns an array of the requested size with all slots null, which the platform
                // fills when it reads typed arrays.
                return newItemArray(i);
            }

            public ProdutoItem[] newItemArray(int size) {
                return new ProdutoItem[size];
            }
        };

        /**
         * Views that display items through toString, such as an ArrayAdapter, show the title.
         */
        public String toString() {
            return title;
        }
    }
}
