#!/usr/bin/env python3
"""Stub servers: a small working stand-in for the servers the app talks to, none of which can be
had here. On 127.0.0.1 only: :3000 the wine API (search, details, lists, notes, photos), :3001 the
auth server (receipt -> refresh token -> session token), and :443 HTTPS for the news feed
(www.feeds.example), the vintage charts (charts.example) and the tasters and images
(assets.example). It answers from its own small data below and keeps each user's lists, notes and
photos in memory. Standard library only. Usage: server.py [PEM with certificate and key]
(stubs/run.sh makes the certificate and starts this)."""
import hashlib, json, os, re, secrets, ssl, struct, sys, threading, uuid, zlib
from datetime import datetime, timedelta, timezone
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

APP_ID = "wineratings-android"  # MainApplication.id: owns the Top 100 lists and saved searches
PAGE, FEED_PAGE, LIST_PAGE, AC_PAGE = 10, 20, 20, 10

# ---- data -------------------------------------------------------------------------------------
TASTERS = {"AL": "Anna Larkin", "BM": "Bruno Marchetti", "CD": "Claire Dubois", "DK": "Daniel Kemp",
           "EH": "Elena Herrera", "FS": "Frank Stone"}
# winery, wine, vintage (0 = non-vintage), color, type, region trail, grapes, price, auction price,
# score (None = barrel tasting), online date, accolade, tasting notes (taster, score, note)
WINES = [
    ("Larkspur Ridge", "Cabernet Sauvignon Oakville Estate", 2019, "red", "still", "California / Napa Valley / Oakville", "Cabernet Sauvignon", 150, 210, 97, "2022-10-04", "Top100_2022_1",
     [("AL", 97, "Dense and polished, with layers of cassis, graphite and sweet tobacco. The tannins are ripe and long. Best from 2025 through 2040.")]),
    ("Larkspur Ridge", "Cabernet Sauvignon Napa Valley", 2021, "red", "still", "California / Napa Valley", "Cabernet Sauvignon/Merlot", 85, 0, 94, "2024-11-12", "Top100_2024_5",
     [("AL", 94, "Juicy black cherry and plum flavors framed by cedar and cocoa. Supple and generous. Drink now through 2035."),
      ("AL", None, "Barrel sample. Bright currant fruit over firm, fine-grained tannins.")]),
    ("Hollow Oak", "Reserve Cabernet Sauvignon", 2018, "red", "still", "California / Napa Valley / Rutherford", "Cabernet Sauvignon", 125, 160, 96, "2021-09-20", "Cellar Selection",
     [("AL", 96, "Dusty earth and black currant, with a long, savory finish of sage and mocha. Best from 2024 through 2038.")]),
    ("Hollow Oak", "Merlot Napa Valley", 2020, "red", "still", "California / Napa Valley", "Merlot", 48, 0, 90, "2023-06-02", "",
     [("AL", 90, "Plush and round, with plum, mocha and bay leaf notes. Drink now through 2028.")]),
    ("Calder Creek", "Pinot Noir Russian River Valley", 2021, "red", "still", "California / Sonoma County / Russian River Valley", "Pinot Noir", 55, 0, 93, "2024-03-18", "Top100_2024_9",
     [("AL", 93, "Silky raspberry and cherry flavors with hints of rose petal and spice. Drink now through 2030.")]),
    ("Calder Creek", "Chardonnay Sonoma Coast", 2022, "white", "still", "California / Sonoma County / Sonoma Coast", "Chardonnay", 38, 0, 92, "2025-05-06", "Highly Recommended",
     [("AL", 92, "Taut and mineral, with lemon curd, pear and a flinty edge. Drink now through 2029.")]),
    ("Calder Creek", "Brut Sonoma County", 2018, "white", "sparkling", "California / Sonoma County", "Chardonnay/Pinot Noir", 45, 0, 91, "2023-12-01", "",
     [("FS", 91, "Fine bubbles carry green apple, brioche and toasted almond. Crisp finish. Drink now.")]),
    ("Calder Creek", "Rosé of Pinot Noir", 2023, "blush", "still", "California / Sonoma County", "Pinot Noir", 25, 0, 89, "2025-05-06", "",
     [("AL", 89, "Fresh strawberry and watermelon with a zesty citrus finish. Drink now.")]),
    ("Mesa Alta", "Zinfandel Paso Robles", 2021, "red", "still", "California / Central Coast / Paso Robles", "Zinfandel", 18, 0, 90, "2024-02-14", "Smart Buy",
     [("AL", 90, "Brambly blackberry and pepper, ripe but lively. Drink now through 2027.")]),
    ("Mesa Alta", "Red Blend California", 2022, "red", "still", "California", "Zinfandel/Syrah/Petite Sirah", 12, 0, 86, "2025-05-06", "Smart Buy",
     [("AL", 86, "Easygoing cherry and vanilla flavors. Drink now.")]),
    ("Sable Point", "Chardonnay Central Coast", 2022, "white", "still", "California / Central Coast", "Chardonnay", 16, 0, 90, "2024-08-22", "Top100_2024_48",
     [("AL", 90, "Creamy apple and citrus with a touch of toasted oak. Drink now.")]),
    ("Willow Bend", "Pinot Noir Willamette Valley", 2021, "red", "still", "Oregon / Willamette Valley", "Pinot Noir", 42, 0, 93, "2023-05-10", "Top100_2023_12",
     [("DK", 93, "Vibrant cranberry and red cherry with forest floor notes. Drink now through 2031.")]),
    ("Willow Bend", "Pinot Noir Dundee Hills", 2018, "red", "still", "Oregon / Willamette Valley / Dundee Hills", "Pinot Noir", 65, 80, 94, "2021-04-15", "",
     [("DK", 94, "Layered and fragrant, with black cherry, tea and spice. Drink now through 2030.")]),
    ("Basalt Cellars", "Cabernet Sauvignon Columbia Valley", 2020, "red", "still", "Washington / Columbia Valley", "Cabernet Sauvignon", 20, 0, 90, "2023-03-03", "Smart Buy",
     [("DK", 90, "Focused currant and herb flavors with firm tannins. Drink now through 2028.")]),
    ("Basalt Cellars", "Syrah Walla Walla Valley", 2019, "red", "still", "Washington / Walla Walla Valley", "Syrah", 45, 0, 93, "2022-06-21", "Top100_2022_18",
     [("DK", 93, "Smoky and savory, with blackberry, olive and cracked pepper. Drink now through 2030.")]),
    ("Clos Belvoir", "Pauillac", 2016, "red", "still", "France / Bordeaux / Pauillac", "Cabernet Sauvignon/Merlot", 180, 260, 98, "2019-03-01", "Cellar Selection",
     [("CD", 98, "Magnificent depth of cassis, cedar and graphite, with a seamless, powerful frame. Best from 2026 through 2050.")]),
    ("Clos Belvoir", "Pauillac", 2019, "red", "still", "France / Bordeaux / Pauillac", "Cabernet Sauvignon/Merlot/Cabernet Franc", 160, 0, 97, "2022-03-02", "Top100_2022_3",
     [("CD", 97, "Pure and precise, with black currant, iron and violet. Best from 2028 through 2048.")]),
    ("Clos Belvoir", "Pauillac", 2022, "red", "still", "France / Bordeaux / Pauillac", "Cabernet Sauvignon/Merlot", 170, 0, None, "2023-05-15", "",
     [("CD", None, "Barrel sample. Deep and vibrant, with blackberry, violet and iron notes over dense tannins.")]),
    ("Château Lestrade", "St.-Emilion Grand Cru", 2018, "red", "still", "France / Bordeaux / St.-Emilion", "Merlot/Cabernet Franc", 70, 90, 94, "2021-02-10", "",
     [("CD", 94, "Round plum and fig flavors with a fresh, graphite-edged finish. Drink now through 2034.")]),
    ("Château Lestrade", "St.-Emilion Grand Cru", 2020, "red", "still", "France / Bordeaux / St.-Emilion", "Merlot/Cabernet Franc", 75, 0, 95, "2023-02-13", "Top100_2023_7",
     [("CD", 95, "Velvety and deep, with black cherry, licorice and spice. Best from 2025 through 2040.")]),
    ("Château Doremont", "Sauternes", 2017, "white", "dessert", "France / Bordeaux / Sauternes", "Sémillon/Sauvignon Blanc", 60, 0, 95, "2020-11-30", "",
     [("CD", 95, "Honeyed apricot, saffron and candied orange, balanced by lively acidity. Drink now through 2045.")]),
    ("Domaine Marchand", "Gevrey-Chambertin Vieilles Vignes", 2019, "red", "still", "France / Burgundy / Gevrey-Chambertin", "Pinot Noir", 95, 0, 94, "2022-01-18", "Top100_2022_25",
     [("CD", 94, "Dark cherry, earth and spice with a firm, mineral backbone. Best from 2025 through 2038.")]),
    ("Domaine Marchand", "Chambertin Grand Cru", 2017, "red", "still", "France / Burgundy / Gevrey-Chambertin", "Pinot Noir", 420, 600, 96, "2020-01-20", "Cellar Selection",
     [("CD", 96, "Regal and complex, with wild berry, iron and truffle notes. Best from 2024 through 2042.")]),
    ("Domaine Marchand", "Bourgogne Blanc", 2022, "white", "still", "France / Burgundy", "Chardonnay", 30, 0, 89, "2024-04-04", "",
     [("CD", 89, "Bright lemon and white peach with a chalky finish. Drink now.")]),
    ("Maison Perrault", "Brut Champagne", 0, "white", "sparkling", "France / Champagne", "Chardonnay/Pinot Noir/Pinot Meunier", 55, 0, 93, "2024-12-10", "Top100_2024_14",
     [("FS", 93, "Creamy and precise, with baked apple, brioche and a chalky finish. Drink now.")]),
    ("Maison Perrault", "Blanc de Blancs Brut Champagne", 2015, "white", "sparkling", "France / Champagne", "Chardonnay", 120, 150, 96, "2023-11-07", "Top100_2023_4",
     [("FS", 96, "Elegant and taut, with lemon curd, hazelnut and oyster shell. Drink now through 2035.")]),
    ("Domaine des Salces", "Côtes-du-Rhône", 2020, "red", "still", "France / Rhone Valley / Côtes-du-Rhône", "Grenache/Syrah", 16, 0, 90, "2023-01-25", "Smart Buy",
     [("CD", 90, "Juicy raspberry and garrigue with a peppery finish. Drink now.")]),
    ("Domaine des Salces", "Châteauneuf-du-Pape", 2019, "red", "still", "France / Rhone Valley / Châteauneuf-du-Pape", "Grenache/Mourvèdre", 68, 0, 95, "2022-05-05", "Top100_2022_9",
     [("CD", 95, "Rich kirsch, lavender and leather, with a long, warming finish. Drink now through 2036.")]),
    ("Cave de Loire", "Vouvray Sec", 2022, "white", "still", "France / Loire Valley / Vouvray", "Chenin Blanc", 18, 0, 90, "2024-06-11", "Top100_2024_62",
     [("CD", 90, "Quince, chamomile and a racy, saline finish. Drink now through 2030.")]),
    ("Château Lavande", "Côtes de Provence Rosé", 2023, "blush", "still", "France / Provence", "Grenache/Cinsault", 22, 0, 90, "2024-07-02", "",
     [("CD", 90, "Delicate and dry, with wild strawberry, melon and herbs. Drink now.")]),
    ("Tenuta Varano", "Bolgheri Superiore", 2018, "red", "still", "Italy / Tuscany / Bolgheri", "Cabernet Sauvignon/Merlot/Cabernet Franc", 110, 140, 96, "2021-10-19", "",
     [("BM", 96, "Polished and deep, with blackberry, Mediterranean herbs and cedar. Best from 2024 through 2040.")]),
    ("Tenuta Varano", "Bolgheri Superiore", 2019, "red", "still", "Italy / Tuscany / Bolgheri", "Cabernet Sauvignon/Merlot/Cabernet Franc", 115, 0, 97, "2022-10-11", "Top100_2022_2",
     [("BM", 97, "Sleek and powerful, with cassis, graphite and sweet spice. Best from 2026 through 2045.")]),
    ("Poggio Alto", "Chianti Classico Riserva", 2019, "red", "still", "Italy / Tuscany / Chianti Classico", "Sangiovese", 35, 0, 93, "2023-04-26", "Top100_2023_21",
     [("BM", 93, "Cherry, leather and tobacco on a firm, vibrant frame. Drink now through 2034.")]),
    ("Poggio Alto", "Chianti Classico", 2021, "red", "still", "Italy / Tuscany / Chianti Classico", "Sangiovese", 20, 0, 91, "2024-05-21", "Smart Buy",
     [("BM", 91, "Bright red cherry and violet with a savory finish. Drink now through 2028.")]),
    ("Cascina Rovere", "Barolo Cannubi", 2016, "red", "still", "Italy / Piedmont / Barolo", "Nebbiolo", 90, 125, 97, "2020-09-09", "Cellar Selection",
     [("BM", 97, "Rose, tar and red cherry with towering, refined tannins. Best from 2026 through 2050.")]),
    ("Cascina Rovere", "Barolo", 2019, "red", "still", "Italy / Piedmont / Barolo", "Nebbiolo", 65, 0, 95, "2023-09-14", "Top100_2023_10",
     [("BM", 95, "Fragrant and structured, with cherry, licorice and dried herbs. Best from 2027 through 2045.")]),
    ("Cascina Rovere", "Barbera d'Alba", 2017, "red", "still", "Italy / Piedmont / Barbera d'Alba", "Barbera", 24, 0, 89, "2020-03-11", "",
     [("BM", 89, "Juicy plum and sour cherry with lively acidity. Drink now.")]),
    ("Cantina Sole", "Nero d'Avola Sicilia", 2022, "red", "still", "Italy / Sicily", "Nero d'Avola", 14, 0, 90, "2024-09-17", "Top100_2024_85",
     [("BM", 90, "Ripe black cherry and spice, soft and generous. Drink now.")]),
    ("Cantina Sole", "Grillo Sicilia", 2023, "white", "still", "Italy / Sicily", "Grillo", 12, 0, 87, "2025-05-06", "Smart Buy",
     [("BM", 87, "Crisp citrus and almond with a salty tang. Drink now.")]),
    ("Villa Prosa", "Prosecco Brut", 0, "white", "sparkling", "Italy / Veneto / Prosecco", "Glera", 15, 0, 89, "2024-12-03", "Smart Buy",
     [("BM", 89, "Lively pear and white flower with a creamy mousse. Drink now.")]),
    ("Bodegas Alcor", "Rioja Gran Reserva", 2015, "red", "still", "Spain / Rioja", "Tempranillo/Graciano", 48, 0, 94, "2022-11-29", "Top100_2022_30",
     [("EH", 94, "Dried cherry, vanilla and tobacco, mellow and long. Drink now through 2032.")]),
    ("Celler Pedra", "Cava Brut", 0, "white", "sparkling", "Spain / Catalonia / Cava", "Macabeo/Xarel-lo/Parellada", 12, 0, 87, "2024-10-08", "Smart Buy",
     [("EH", 87, "Crisp apple and citrus with a light toasty note. Drink now.")]),
    ("Redgum Hill", "Shiraz Barossa Valley", 2019, "red", "still", "Australia / South Australia / Barossa Valley", "Shiraz", 40, 0, 94, "2023-07-19", "Top100_2023_16",
     [("DK", 94, "Opulent blackberry, mocha and licorice with polished tannins. Drink now through 2035.")]),
    ("Weingut Halden", "Riesling Kabinett Mosel", 2022, "white", "still", "Germany / Mosel", "Riesling", 19, 0, 92, "2024-03-05", "Top100_2024_33",
     [("FS", 92, "Racy and off-dry, with peach, lime and slate. Drink now through 2035.")]),
    ("Bodega Andes Altos", "Malbec Mendoza", 2021, "red", "still", "Argentina / Mendoza", "Malbec", 15, 0, 91, "2023-08-08", "Top100_2023_55",
     [("EH", 91, "Plush plum and blueberry with a hint of violet. Drink now through 2027.")]),
    ("Quinta da Luz", "Vinho Verde", 2023, "white", "still", "Portugal / Vinho Verde", "Loureiro/Alvarinho", 11, 0, 88, "2025-05-06", "Smart Buy",
     [("EH", 88, "Zesty lime and green apple with a light spritz. Drink now.")]),
]
US_STATES = {"California", "Oregon", "Washington", "New York"}
BLUE_CHIPS = {"California": ["Larkspur Ridge", "Hollow Oak", "Calder Creek"],
              "France": ["Clos Belvoir", "Domaine Marchand", "Maison Perrault"],
              "Italy": ["Tenuta Varano", "Cascina Rovere", "Poggio Alto"]}
# vintage chart trail -> (query for matching wines, date updated, "vintage:rating:drinkability ...")
DRINK = {"D": "Drink", "H": "Hold", "P": "Past peak", "DH": "Drink or hold", "N": "NYR"}
CHARTS = {
    ("United States", "California", "Napa Valley Cabernet"): ("region:Napa Valley AND grape:Cabernet Sauvignon", "2025-03-10",
        "2022:94-97:N 2021:98:H 2019:97:H 2018:98:H 2016:97:DH 2014:94:D 2011:85:P"),
    ("United States", "California", "Sonoma Pinot Noir"): ("region:Sonoma County AND grape:Pinot Noir AND color:red", "2025-03-10",
        "2022:93-96:N 2021:95:H 2019:94:DH 2018:93:D 2015:92:D 2011:86:P"),
    ("United States", "Oregon"): ("region:Oregon", "2025-03-10", "2022:92-95:N 2021:96:H 2018:95:DH 2016:93:D 2011:88:P"),
    ("United States", "Washington"): ("region:Washington", "2025-03-10", "2021:94:H 2020:92:DH 2019:95:H 2016:93:D 2011:87:P"),
    ("France", "Bordeaux"): ("region:Bordeaux AND color:red", "2025-04-15",
        "2022:96-99:N 2020:97:H 2019:97:H 2018:98:H 2016:98:H 2015:96:DH 2011:89:D 2002:85:P"),
    ("France", "Burgundy"): ("region:Burgundy", "2025-03-10", "2022:93-96:N 2020:95:H 2019:96:H 2017:92:D 2015:95:DH 2011:88:P"),
    ("France", "Champagne"): ("region:Champagne", "2025-03-10", "2015:94:DH 2013:93:D 2012:96:H 2008:98:DH 2002:97:D 1996:95:P"),
    ("France", "Rhone Valley"): ("region:Rhone Valley", "2025-04-15", "2022:95-97:N 2020:95:H 2019:97:H 2016:97:DH 2011:89:D"),
    ("Italy", "Tuscany"): ("region:Tuscany", "2025-03-10", "2021:96:H 2019:97:H 2018:92:DH 2016:98:H 2015:96:D 2011:89:P"),
    ("Italy", "Piedmont"): ("region:Piedmont", "2025-04-15", "2021:95-98:N 2019:96:H 2017:92:D 2016:98:H 2013:96:DH 2011:93:D"),
}
CATEGORIES = [(1, "News"), (2, "Ask Dr. Vinny"), (3, "Tastings"), (4, "Travel"), (0, "All")]
VINNY = [
    ("How long does an open bottle of wine last?", "I never finish a bottle in one night. How long will it keep?",
     "Most still wines keep two to five days once recorked and refrigerated. Fuller reds and sweet wines last longest; delicate whites and sparklers fade first."),
    ("Should I decant a young red wine?", "Is decanting only for old wines with sediment?",
     "Not at all. Air softens the tannins of a young, powerful red. An hour in a decanter is a good start."),
    ("What does \"old vines\" mean on a label?", "I keep seeing \"old vines\" on labels. Does it mean anything?",
     "Older vines give fewer, more concentrated grapes, but the term has no legal definition in most places."),
    ("Is it okay to chill red wine?", "A friend put a Pinot Noir in the fridge. Was that a mistake?",
     "A light red is lovely slightly chilled. Twenty minutes in the fridge brings it to cellar temperature."),
]
SAVED = {"Classic Wines (95-100 Points)": "score:95-100",
         "Reds $20 or Less (90+ Points)": "color:red AND price:0-20 AND score:90-100",
         "Whites $20 or Less (90+ Points)": "color:white AND price:0-20 AND score:90-100",
         "Extreme Values: $12 or Less (85+ Points)": "price:0-12 AND score:85-100",
         "Value Sparklers for Special Occasions": "wine_type:sparkling AND price:0-60"}
SAVED.update({name: "winery:" + name for names in BLUE_CHIPS.values() for name in names})
SAVED.update({"_".join(trail): query for trail, (query, _, _) in CHARTS.items()})


class Wine:
    def __init__(self, i, row):
        (self.winery, self.wine, self.vintage, self.color, self.type, self.trail, grapes, self.price,
         self.auction, self.score, self.online, accolade, self.notes) = row
        self.id, self.grapes = 1001 + i, grapes.split("/")
        self.segments = self.trail.split(" / ")
        self.country = "United States" if self.segments[0] in US_STATES else self.segments[0]
        self.regions = [s for s in self.segments if s != self.country]
        self.accolades = [accolade.split("_")] if accolade else []
        self.uuid = str(uuid.UUID(bytes=hashlib.md5((self.winery + " " + self.wine).encode()).digest(), version=3))
        self.text = " ".join([self.winery, self.wine, self.trail, grapes] + [n[2] for n in self.notes]).lower()


WINE_LIST = [Wine(i, row) for i, row in enumerate(WINES)]
BY_ID = {w.id: w for w in WINE_LIST}
GRAPE_IDS = {g: i + 1 for i, g in enumerate(sorted({g for w in WINE_LIST for g in w.grapes}))}
TOP100 = {}
for w in WINE_LIST:
    for acc in w.accolades:
        if acc[0] == "Top100":
            TOP100.setdefault(acc[1], []).append((int(acc[2]), w))


def note_date(w, k):  # the first tasting note is published with the wine, earlier ones a year before
    return w.online if k == 0 else str(int(w.online[:4]) - k) + w.online[4:]


# ---- search -----------------------------------------------------------------------------------
class BadRequest(Exception):
    pass


def in_range(value, spec):
    lo, _, hi = spec.partition("-")
    try:
        return value is not None and float(lo or 0) <= value <= float(hi or "inf")
    except ValueError:
        raise BadRequest("bad range " + spec)


MATCH = {
    "color": lambda w, v: w.color == v.lower(),
    "wine_type": lambda w, v: w.type == v.lower(),
    "country": lambda w, v: w.country.lower() == v.lower(),
    "region": lambda w, v: v.lower() in (s.lower() for s in w.segments),
    "winery": lambda w, v: w.winery.lower() == v.lower(),
    "wine": lambda w, v: w.wine.lower() == v.lower(),
    "grape": lambda w, v: v.lower() in (g.lower() for g in w.grapes),
    "vintage": lambda w, v: str(w.vintage) == v or (w.vintage == 0 and v.upper() == "NV"),
    "price": lambda w, v: in_range(w.price, v),
    "score": lambda w, v: in_range(w.score, v),
    "online_date": lambda w, v: w.online == v,
    "text": lambda w, v: all(t in w.text for t in v.lower().split()),
}


def query(wines, search):
    """Criteria.toString(): "key:value" parts joined by " AND "; a part without a key is text."""
    for part in filter(None, (p.strip() for p in (search or "").split(" AND "))):
        key, sep, value = part.partition(":")
        key, value = (key.strip().lower(), value.strip()) if sep else ("text", part)
        if key not in MATCH:
            raise BadRequest("unknown search key " + key)
        wines = [w for w in wines if MATCH[key](w, value)]
    return wines


def band(value, bands):
    for lo, hi, label in bands:
        if value is not None and lo <= value <= (hi or value):
            return [(label, "%d-%s" % (lo, hi or ""))]
    return []


PRICES = [(0, 12, "$12 or less"), (13, 20, "$13 to $20"), (21, 50, "$21 to $50"), (51, 100, "$51 to $100"), (101, None, "Over $100")]
SCORES = [(95, 100, "Classic (95-100)"), (90, 94, "Outstanding (90-94)"), (85, 89, "Very good (85-89)"), (80, 84, "Good (80-84)")]
FACETS = {  # category -> (search key, values of a wine as (shown text, criterion value))
    "Color": ("color", lambda w: [(w.color.capitalize(), w.color)]),
    "Type": ("wine_type", lambda w: [(w.type.capitalize(), w.type)]),
    "Country": ("country", lambda w: [(w.country, w.country)]),
    "Region": ("region", lambda w: [(r, r) for r in w.regions]),
    "Grape": ("grape", lambda w: [(g, g) for g in w.grapes]),
    "Winery": ("winery", lambda w: [(w.winery, w.winery)]),
    "Price": ("price", lambda w: band(w.price, PRICES)),
    "Score": ("score", lambda w: band(w.score, SCORES)),
    "Vintage": ("vintage", lambda w: [("NV", "NV")] if w.vintage == 0 else [(str(w.vintage), str(w.vintage))]),
}


def facet(category, wines, everything):
    key, values = FACETS[category]
    counts = {}
    for w in wines:
        for shown, value in values(w):
            counts[(shown, value)] = counts.get((shown, value), 0) + 1
    order = sorted(counts, reverse=True) if category == "Vintage" else sorted(counts, key=lambda k: (-counts[k], k[0]))
    return [{"category": category, "column": shown, "count": counts[(shown, value)], "criterion": key + ":" + value}
            for shown, value in (order if everything else order[:11])]


SORTS = {"score": lambda w: w.score or -1, "price": lambda w: w.price, "vintage": lambda w: w.vintage,
         "wine": lambda w: (w.winery + " " + w.wine).lower(), "online_date": lambda w: w.online}


def results(wines, q, listed=False, user=None):
    """One page of WineResults over wines narrowed by q's search; listed keeps the list's order."""
    wines = query(wines, first(q, "search"))
    sort = first(q, "sort")
    if sort:
        field, _, direction = sort.rpartition("_")
        if field not in SORTS or direction not in ("asc", "desc"):
            raise BadRequest("unknown sort " + sort)
        wines = sorted(wines, key=SORTS[field], reverse=direction == "desc")
    elif not listed:
        wines = sorted(wines, key=lambda w: (-(w.score or -1), w.winery, w.wine))
    wanted = first(q, "all_facets")
    wanted = {"regions": "Region"}.get((wanted or "").lower(), next((c for c in FACETS if c.lower() == (wanted or "").lower()), None))
    keys = ([wanted] if wanted else []) + [c for c in FACETS if c not in (wanted, "Vintage")]
    facets = {c: facet(c, wines, c == wanted) for c in keys}
    keys = [c for c in keys if facets[c]]
    page, pages = page_of(q), max(1, -(-len(wines) // PAGE))
    extra = (first(q, "include_personal_notes") == "true", first(q, "include_images") == "true")
    return {"results": [result(w, user, *extra) for w in wines[(page - 1) * PAGE:page * PAGE]],
            "facets": {c: facets[c] for c in keys},
            "summary": {"count": len(wines), "total_pages": pages, "current_page": page,
                        "next_page": page + 1 if page < pages else None, "facet_keys": keys,
                        "sort": {"%s_%s" % (f, d): "%s_%s" % (f, d) for f in SORTS for d in ("asc", "desc")}}}


def accolade_strings(w):
    return ["_".join(a[:3] + [w.online]) if a[0] == "Top100" else a[0] + "_" + w.online for a in w.accolades]


def result(w, user=None, with_notes=False, with_images=False):
    return {"wine_vintage_id": w.id, "winery_name": w.winery, "wine_name": w.wine, "vintage": w.vintage,
            "non_vintage": w.vintage == 0, "price": w.price, "color": w.color, "wine_type": w.type,
            "score": w.score, "accolades": accolade_strings(w),
            "tasting_type": "barrel" if w.notes[0][1] is None else "bottle",
            "personal_notes": [n for n in user["notes"] if n["wine_vintage_id"] == w.id] if user and with_notes else [],
            "wine_vintage_images": [i for i in user["images"] if i["wine_vintage_id"] == w.id] if user and with_images else []}


def details(w, user=None):
    r = result(w, user, True, True)
    del r["wine_vintage_id"], r["price"], r["tasting_type"]
    r.update({"id": w.id, "region_trail": w.trail, "online_date": w.online,
              "grapes": [{"id": GRAPE_IDS[g], "name": g} for g in w.grapes],
              "accolades": [{"name": a[0], "year": int(a[1]) if len(a) > 1 else 0, "rank": int(a[2]) if len(a) > 2 else 0,
                             "issue_date": w.online} for a in w.accolades],
              "release_price": {"price": w.price, "bottle_size": 750}, "auction_price": {"price": w.auction},
              "tasting_notes": [{"id": w.id * 10 + k, "note": text, "score": score, "taster": taster,
                                 "tasting_type": "barrel" if score is None else "bottle",
                                 "publication_date": note_date(w, k), "issue_date": note_date(w, k)}
                                for k, (taster, score, text) in enumerate(w.notes)]})
    return r


def autocomplete(q):
    text, types = (first(q, "search") or "").strip().lower(), q.get("ac_type[]") or ["winery", "wine", "region", "grape"]
    found = {}
    for w in WINE_LIST:
        for kind, values in (("winery", [w.winery]), ("wine", [w.wine]), ("region", w.regions), ("grape", w.grapes)):
            for v in values:
                if kind in types and text in v.lower():
                    found[(not v.lower().startswith(text), v, kind)] = {"type": kind, "text": v, "criterion": kind + ":" + v}
    hits = ([{"type": "text", "text": text, "criterion": "text:" + text}] if text else []) + [found[k] for k in sorted(found)]
    page = page_of(q)
    return {"results": hits[(page - 1) * AC_PAGE:page * AC_PAGE], "page": page,
            "next_page": page + 1 if page * AC_PAGE < len(hits) else 0, "count": len(hits)}


# ---- state: auth and each user's lists, notes and photos -----------------------------------------
LOCK = threading.Lock()
RECEIPTS, REFRESH, SESSIONS, USERS, UPLOADS = {}, {}, {}, {}, {}
COUNTER = [100]


def next_id():
    COUNTER[0] += 1
    return COUNTER[0]


def user_of(handler):
    token = handler.headers.get("session-token")
    session = SESSIONS.get(token)
    return USERS[session[0]] if session and session[1] > datetime.now(timezone.utc) else None


def find_list(user, name=None, list_id=None):
    return next((l for l in user["lists"] if l["name"] == name or l["id"] == list_id), None)


def list_json(user, l):
    return {"id": l["id"], "user_id": user["id"], "name": l["name"], "public": False}


def wines_of(ids):
    return [BY_ID[i] for i in ids if i in BY_ID]


def wanted_wines(body):
    """{"wine_vintages":[{"id"}]} or the legacy [{"uuid","vintage"}] of favorites."""
    found = []
    for item in body.get("wine_vintages", []):
        if "id" in item:
            found += [w for w in WINE_LIST if w.id == item["id"]]
        else:
            found += [w for w in WINE_LIST if w.uuid == item.get("uuid") and w.vintage == item.get("vintage")]
    return found


# ---- the wine API (:3000) ---------------------------------------------------------------------
def api(h, method, path, q, body):
    host, user = "http://" + h.headers.get("Host", "127.0.0.1:3000"), user_of(h)
    m = lambda pattern: re.fullmatch(pattern, path)
    if method == "GET":
        if path == "/autocomplete.json":
            return 200, autocomplete(q)
        if path == "/wine_vintages.json":
            return 200, results(WINE_LIST, q, user=user)
        if path == "/wine_vintages/latest.json":
            date = max(w.online for w in WINE_LIST)
            return 200, {"criterion": "online_date:" + date, "date": date,
                         "result_count": len(query(WINE_LIST, "online_date:" + date))}
        if path == "/wine_ratings_plus/top100.json":
            return 200, sorted(TOP100, reverse=True)
        if m(r"/wine_vintages/(\d+)\.json"):
            w = BY_ID.get(int(m(r"/wine_vintages/(\d+)\.json").group(1)))
            return (200, details(w, user)) if w else (404, {"error": "no such wine"})
        if m(r"/wine_vintages/(\d+)/images\.json"):
            wid = int(m(r"/wine_vintages/(\d+)/images\.json").group(1))
            url = "%s/labels/%d.png" % (host, wid)
            return (200, [{"name": "label", "thumbnail": url}, {"name": "thumbnail", "thumbnail": url}]) \
                if wid in BY_ID else (404, {"error": "no such wine"})
        if m(r"/labels/(\d+)\.png"):
            w = BY_ID.get(int(m(r"/labels/(\d+)\.png").group(1)))
            colour = {"red": (128, 20, 40), "white": (232, 214, 150), "blush": (240, 160, 170)}.get(w and w.color)
            return (200, png(*((214, 190, 110) if w.type == "sparkling" else colour), size=120), "image/png") \
                if w else (404, {"error": "no such label"})
        if m(r"/uploads/(\d+)"):
            upload = UPLOADS.get(int(m(r"/uploads/(\d+)").group(1)))
            return (200,) + upload if upload else (404, {"error": "no such photo"})
        shared = m(r"/users/([^/]+)/(wine_lists|saved_searches)/([^/]+)/wine_vintages(?:/(\d+))?\.json")
        if shared:
            owner, kind, name, wid = shared.groups()
            if owner != APP_ID or (kind == "wine_lists" and name not in TOP100) or (kind == "saved_searches" and name not in SAVED):
                return 404, {"error": "not found: %s/%s" % (kind, name)}
            if kind == "saved_searches":
                wines = query(WINE_LIST, SAVED[name])
            else:
                wines = [w for _, w in sorted(TOP100[name], key=lambda rank: rank[0])]
            if wid:
                w = BY_ID.get(int(wid))
                return (200, details(w, user)) if w in wines else (404, {"error": "not in " + name})
            return 200, results(wines, q, listed=kind == "wine_lists", user=user)
    if user is None:  # everything below is per user
        return 401, {"error": "a valid session-token header is required"}
    return per_user(host, user, method, path, q, body)


def per_user(host, user, method, path, q, body):
    m = lambda pattern: re.fullmatch(pattern, path)
    if path == "/wine_lists.json" and method == "GET":
        lists = user["lists"]
        if first(q, "wine_vintage_id"):
            lists = [l for l in lists if int(first(q, "wine_vintage_id")) in l["wines"]]
        page = page_of(q)
        return 200, {"wine_lists": [{"id": l["id"], "name": l["name"], "count": len(l["wines"])}
                                    for l in lists[(page - 1) * LIST_PAGE:page * LIST_PAGE]],
                     "summary": {"count": len(lists), "page": page, "total_pages": max(1, -(-len(lists) // LIST_PAGE))}}
    if path == "/wine_lists.json" and method == "POST":
        name = (body.get("name") or "").strip()
        if not name or find_list(user, name):
            return 422, {"error": "a list needs a new, non-empty name"}
        user["lists"].append({"id": next_id(), "name": name, "wines": []})
        return 200, list_json(user, user["lists"][-1])
    if m(r"/wine_lists/(\d+)\.json") and method in ("PUT", "DELETE"):
        l = find_list(user, list_id=int(m(r"/wine_lists/(\d+)\.json").group(1)))
        if l is None:
            return 404, {"error": "no such list"}
        if method == "DELETE":
            user["lists"].remove(l)
            return 200, {"status": "ok"}
        name = (first(q, "name") or "").strip()
        if not name or (find_list(user, name) not in (None, l)):
            return 422, {"error": "a list needs a new, non-empty name"}
        l["name"] = name
        return 200, list_json(user, l)
    named = m(r"/wine_lists/([^/]+?)(\.json|/wine_vintages\.json|/wine_vintages/(\d+)\.json|/wine_vintage\.json)")
    if named:
        l = find_list(user, named.group(1))
        if l is None:
            return 404, {"error": "no such list"}
        if named.group(2) == ".json" and method == "GET":
            return 200, list_json(user, l)
        if named.group(2) == "/wine_vintages.json" and method == "GET":
            return 200, results(wines_of(l["wines"]), q, listed=True, user=user)
        if named.group(3) and method == "GET":
            wid = int(named.group(3))
            if first(q, "status"):
                return 200, {"listed": wid in l["wines"]}
            return (200, details(BY_ID[wid], user)) if wid in l["wines"] else (404, {"error": "not in list"})
        if named.group(2) == "/wine_vintage.json" and method == "POST":
            added = []
            for w in wanted_wines(body):
                if w.id not in l["wines"]:
                    l["wines"].insert(0, w.id)
                added.append({"id": next_id(), "quantity": 1, "wine_list_id": l["id"], "position": l["wines"].index(w.id), "bottle_id": 0})
            return 200, added
        if named.group(2) == "/wine_vintage.json" and method == "DELETE":
            gone = [w.id for w in wanted_wines(body) if w.id in l["wines"]]
            l["wines"] = [i for i in l["wines"] if i not in gone]
            return 200, {"status": "ok" if gone else "not listed"}
    if path == "/personal_notes.json" and method == "GET":
        notes = [n for n in user["notes"] if not first(q, "wine_vintage_id") or n["wine_vintage_id"] == int(first(q, "wine_vintage_id"))]
        return 200, {"count": len(notes), "personal_notes": notes}
    if path == "/personal_notes.json" and method == "POST":
        wid = int(first(q, "wine_vintage_id") or 0)
        if wid not in BY_ID:
            return 404, {"status": "no such wine"}
        user["notes"].insert(0, {"id": next_id(), "note": first(q, "note") or "", "score": float(first(q, "score") or 0), "wine_vintage_id": wid})
        return 200, {"status": "ok", "id": user["notes"][0]["id"]}
    if m(r"/personal_notes/(\d+)\.json") and method in ("PUT", "DELETE"):
        nid = int(m(r"/personal_notes/(\d+)\.json").group(1))
        note = next((n for n in user["notes"] if n["id"] == nid), None)
        if note is None:
            return 404, {"status": "no such note"}
        if method == "DELETE":
            user["notes"].remove(note)
        else:
            note.update(note=first(q, "note") or "", score=float(first(q, "score") or 0))
        return 200, {"status": "ok"}
    if path == "/personal_notes/wine_vintages.json" and method == "GET":
        return 200, results(wines_of(dict.fromkeys(n["wine_vintage_id"] for n in user["notes"])), q, listed=True, user=user)
    if path == "/images.json" and method == "GET":
        images = [i for i in user["images"] if not first(q, "wine_vintage_id") or i["wine_vintage_id"] == int(first(q, "wine_vintage_id"))]
        return 200, {"count": len(images), "images": images}
    if path == "/images.json" and method == "POST":
        wid = int(first(q, "wine_vintage_id") or 0)
        if wid not in BY_ID or not isinstance(body, tuple):
            return 422, {"error": "a photo needs a wine_vintage_id and a file part"}
        iid = next_id()
        UPLOADS[iid] = body
        url = "%s/uploads/%d" % (host, iid)
        user["images"].insert(0, {"id": iid, "name": first(q, "name") or "Photo", "image_url": url, "thumbnail_url": url, "wine_vintage_id": wid})
        return 200, user["images"][0]
    if path == "/images/wine_vintages.json" and method == "GET":
        return 200, results(wines_of(dict.fromkeys(i["wine_vintage_id"] for i in user["images"])), q, listed=True, user=user)
    if m(r"/images/(\d+)\.json") and method == "DELETE":
        iid = int(m(r"/images/(\d+)\.json").group(1))
        image = next((i for i in user["images"] if i["id"] == iid), None)
        if image is None:
            return 404, {"status": "no such photo"}
        user["images"].remove(image)
        UPLOADS.pop(iid, None)
        return 200, {"status": "ok"}
    return 404, {"error": "no such route"}


# ---- auth (:3001) -----------------------------------------------------------------------------
def auth(h, method, path, q, body):
    if method != "POST" or path not in ("/google_receipt.json", "/session_token.json"):
        return 404, {"error": "no such route"}
    if not isinstance(body, dict) or body.get("app_id") != APP_ID:
        return 401, {"error": "unknown app"}
    if path == "/google_receipt.json":
        if not body.get("token") or not body.get("subscription_id"):
            return 422, {"error": "a receipt needs a purchase token and a subscription id"}
        if body["token"] not in RECEIPTS:
            uid = len(USERS) + 1
            USERS[uid] = {"id": uid, "lists": [], "notes": [], "images": []}
            RECEIPTS[body["token"]] = secrets.token_hex(16)
            REFRESH[RECEIPTS[body["token"]]] = uid
        return 200, {"refresh_token": RECEIPTS[body["token"]]}
    uid = REFRESH.get(body.get("refresh_token"))
    if uid is None:
        return 401, {"error": "unknown refresh token"}
    SESSIONS.pop(body.get("session_token"), None)
    token, expires = secrets.token_hex(16), datetime.now(timezone.utc) + timedelta(hours=24)
    SESSIONS[token] = (uid, expires)
    return 200, {"session_token": token, "user_id": str(uid),
                 "expires_at": expires.strftime("%Y-%m-%dT%H:%M:%S.") + "%03dZ" % (expires.microsecond // 1000)}


# ---- feed, charts and assets (:443) -------------------------------------------------------------
START = datetime.now(timezone.utc).replace(minute=0, second=0, microsecond=0)
COLOURS = {1: (40, 80, 140), 2: (200, 120, 30), 3: (128, 20, 40), 4: (40, 120, 70)}


def make_stories():
    made = []  # (category, title, subtitle, body html, author, caption or None)
    for trail, (_, updated, charts) in CHARTS.items():
        vintage, rating, drink = charts.split()[0].split(":")
        made.append((1, "Vintage report: %s %s" % (trail[-1], vintage), "Our latest chart rates it " + rating,
                     "<p>%s</p>" % chart_note(trail[-1], rating, DRINK[drink]), "Vintage charts desk", trail[-1]))
    for title, question, answer in VINNY:
        made.append((2, title, "", "<p>Dear Dr. Vinny,</p><p>%s</p><p>Dear reader,</p><p>%s</p><p>&mdash;Dr. Vinny</p>" % (question, answer), "Dr. Vinny", None))
    for w in WINE_LIST:
        taster, score, note = w.notes[0]
        if score and score >= 90:
            made.append((3, "%s %s %s: %d points" % (w.winery, w.wine, w.vintage or "NV", score), w.trail,
                         "<p>%s</p><p>%s, $%d. Tasted by %s.</p>" % (note, w.trail, w.price, TASTERS[taster]), TASTERS[taster], w.winery))
    for country in dict.fromkeys(w.segments[0] for w in WINE_LIST):
        wineries = sorted({w.winery for w in WINE_LIST if w.segments[0] == country})
        made.append((4, "Visiting " + country, "Where to taste", "<p>Cellar doors worth a visit in %s: %s.</p>" % (country, ", ".join(wineries)),
                     "Travel desk", country))
    stories, seen = [], {}
    for k, (cat, title, subtitle, body, author, caption) in enumerate(made):  # each category at its own pace
        seen[cat] = seen.get(cat, -1) + 1
        sid, when = str(5000 + k), START - timedelta(hours=seen[cat] * {1: 20, 2: 50, 3: 6, 4: 30}[cat] + cat)
        image = {"URL": "https://assets.example/images/story/%d/%s.png" % (cat, sid), "CAPTION": caption, "CREDIT": "Wine Ratings staff"} if caption else None
        if image:
            body += '<p><img src="https://assets.example/images/inline/%d/%s.png"></p>' % (cat, sid)
        stories.append((cat, when, {"ID": sid, "TITLE": title, "SUBTITLE": subtitle, "BODY": body, "HTML": body, "AUTHOR": author,
                                    "IMAGE": image, "URL": "https://www.feeds.example/story/" + sid}))
    return sorted(stories, key=lambda s: s[1], reverse=True)


def chart_note(leaf, rating, drink):
    top = int(rating.split("-")[0])
    word = "Classic" if top >= 98 else "Superb" if top >= 95 else "Outstanding" if top >= 90 else "Very good" if top >= 85 else "Good"
    advice = {"Drink": "drinking well now", "Hold": "best after more time in the cellar", "Drink or hold": "approachable now, with room to age",
              "Past peak": "past its best; drink up", "NYR": "not yet rated; the score is a preliminary range from barrel tastings"}[drink]
    return "%s year in %s: %s." % (word, leaf, advice)


STORIES = make_stories()


def relative(when):
    hours = int((datetime.now(timezone.utc) - when).total_seconds() // 3600)
    count, unit = (hours, "hour") if hours < 24 else (hours // 24, "day")
    return "%d %s%s ago" % (count, unit, "" if count == 1 else "s")


def feed(q):
    cat, page = int(first(q, "s") or 999), page_of(q, "p")
    chosen = [s for s in STORIES if cat == 999 or s[0] == cat]
    count = int(first(q, "count") or FEED_PAGE)
    name = next((n for c, n in CATEGORIES if c == cat or (cat == 999 and c == 0)), "")
    return {"METADATA": {"TITLE": name, "LINK": "https://www.feeds.example/rss/mobilerss?s=%d" % cat, "DESCRIPTION": "Wine Ratings " + name},
            "CONTENT": [dict(s, PUBLISHED_DATE=when.strftime("%B %d, %Y"), PUBLISHED_DATE_RELATIVE=relative(when))
                        for _, when, s in chosen[(page - 1) * count:page * count]]}


def json2():
    tree = {}
    for trail, (_, _, charts) in sorted(CHARTS.items()):
        node = tree
        for name in trail[:-1]:
            node = node.setdefault(name, {})
        node[trail[-1]] = [{"VINTAGE": v, "RATING": r, "DRINKABILITY": DRINK[d], "NOTE": chart_note(trail[-1], r, DRINK[d])}
                           for v, r, d in (c.split(":") for c in charts.split())]
    return tree


def last_updated():
    newest = max(updated for _, updated, _ in CHARTS.values())
    names = dict.fromkeys(trail[0] + ":" + trail[1] for trail, (_, updated, _) in CHARTS.items() if updated == newest)
    return [{"NAME": name, "PUBLISHED_AT": newest + " 09:00:00"} for name in names]


def hosts(h, method, path, q, body):
    host, m = h.headers.get("Host", "").split(":")[0], re.fullmatch(r"/images/(story|inline)/(\d)/\d+\.png", path)
    if method != "GET":
        return 404, {"error": "no such route"}
    if host == "www.feeds.example" and path == "/rss/sectionDictionary":
        return 200, [{"ID": c, "NAME": n} for c, n in CATEGORIES]
    if host == "www.feeds.example" and path == "/rss/mobilerss":
        return 200, feed(q)
    if host == "charts.example" and path == "/vintagecharts/json2":
        return 200, json2()
    if host == "charts.example" and path == "/vintagecharts/lastUpdated":
        return 200, last_updated()
    if host == "assets.example" and path == "/wsm/vintagechart/tasters.json":
        return 200, {"tasters": [{"initials": i, "name": n} for i, n in TASTERS.items()]}
    if host == "assets.example" and m:
        return 200, png(*COLOURS.get(int(m.group(2)), (90, 90, 90)), size=160 if m.group(1) == "story" else 64, circle=m.group(1) == "inline"), "image/png"
    return 404, {"error": "no such route"}


# ---- plumbing ---------------------------------------------------------------------------------
def first(q, key):
    return (q.get(key) or [None])[0]


def page_of(q, key="page"):
    try:
        return max(1, int(first(q, key) or 1))
    except ValueError:
        raise BadRequest("bad page")


PNGS = {}


def png(r, g, b, size=64, circle=False):
    """A placeholder PNG: one solid rectangle or circle in one colour on transparent."""
    key = (r, g, b, size, circle)
    if key not in PNGS:
        c, rows = (size - 1) / 2, b""
        for y in range(size):
            rows += b"\0" + b"".join(bytes((r, g, b, 255 if not circle or (x - c) ** 2 + (y - c) ** 2 <= (size / 2) ** 2 else 0))
                                     for x in range(size))
        chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
        PNGS[key] = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0)) \
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b"")
    return PNGS[key]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.handle_method("GET")

    def do_POST(self):
        self.handle_method("POST")

    def do_PUT(self):
        self.handle_method("PUT")

    def do_DELETE(self):
        self.handle_method("DELETE")

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                chunk = self.rfile.read(size + 2)[:size]
                if size == 0:
                    return data
                data += chunk
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def parse_body(self, raw):
        kind = self.headers.get("Content-Type", "")
        if kind.startswith("multipart/form-data"):  # the photo upload: the "file" part is kept
            message = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + kind.encode() + b"\r\n\r\n" + raw)
            part = next((p for p in message.iter_parts() if p.get_param("name", header="content-disposition") == "file"), None)
            return (part.get_payload(decode=True), part.get_content_type()) if part else {}
        try:
            return json.loads(raw or b"{}")
        except ValueError:
            raise BadRequest("body is not JSON")

    def handle_method(self, method):
        url = urlsplit(self.path)
        try:
            body = self.parse_body(self.read_body())
            with LOCK:
                answer = self.server.app(self, method, unquote(url.path), parse_qs(url.query, keep_blank_values=True), body)
        except BadRequest as e:
            answer = 400, {"error": str(e)}
        except (ValueError, TypeError, AttributeError, KeyError) as e:
            answer = 400, {"error": "bad request: %r" % e}
        status, payload = answer[0], answer[1]
        data, kind = (payload, answer[2]) if len(answer) > 2 else (json.dumps(payload).encode(), "application/json; charset=utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def serve(port, app, context=None):
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.app, server.daemon_threads = app, True
    if context:
        server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()


if __name__ == "__main__":
    pem = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), "..", "target", "stubs", "server.pem")
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(pem)
    serve(3000, api)
    serve(3001, auth)
    serve(443, hosts, context)
    print("stub servers on 127.0.0.1:3000 (wine API), :3001 (auth), :443 (feed, charts, assets)", flush=True)
    threading.Event().wait()
